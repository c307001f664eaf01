package com.fenrivio.translate

/**
 * Name of the preferences file holding translator settings.
 */
private const val NAME_PRE = "prefer_translate"
private const val PRE_KEY_SERVER_BASE_URL = "pre_key_server_base_url"
