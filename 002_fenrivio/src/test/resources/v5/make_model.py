#!/usr/bin/python3
"""Writes the tiny V5 model package of the tests: config.json, sentencepiece.model and the four
ONNX graphs. Embeddings are one-hot; the decoder reads the source token at its own step and maps
it through the weight matrix TRANSLATION, so the words come from the weights. Run with Debian's
python3 (python3-onnx, python3-numpy): /usr/bin/python3 make_model.py"""
import json
import os
import struct

import numpy as np
from onnx import TensorProto, helper, numpy_helper, save

HERE = os.path.dirname(os.path.abspath(__file__))
# piece, score, type (1 normal, 2 unknown, 3 control, 4 user defined)
PIECES = [("<unk>", 0, 2), ("<s>", 0, 3), ("</s>", 0, 3), ("English", 0, 4), ("Russian", 0, 4),
          ("\u2581hello", -1, 1), ("\u2581world", -1, 1), ("\u2581привет", -1, 1),
          ("\u2581мир", -1, 1), ("\u2581", -5, 1)]
V = D = len(PIECES)
ID = {p[0]: i for i, p in enumerate(PIECES)}
TRANSLATION = np.zeros((D, D), np.float32)
for src, tgt in [("\u2581hello", "\u2581привет"), ("\u2581world", "\u2581мир"), ("</s>", "</s>")]:
    TRANSLATION[ID[src], ID[tgt]] = 1


def field(number, wire, payload):
    return bytes([number << 3 | wire]) + payload


def varint(n):
    out = b""
    while n > 0x7F:
        out += bytes([n & 0x7F | 0x80])
        n >>= 7
    return out + bytes([n])


def sentencepiece_model():
    out = b""
    for text, score, kind in PIECES:
        raw = text.encode()
        piece = field(1, 2, varint(len(raw)) + raw) + field(2, 5, struct.pack("<f", score)) + field(3, 0, varint(kind))
        out += field(1, 2, varint(len(piece)) + piece)
    return out


def tensor(name, kind, shape):
    return helper.make_tensor_value_info(name, kind, shape)


def model(name, nodes, inputs, outputs, weights=()):
    graph = helper.make_graph(nodes, name, inputs, outputs, [numpy_helper.from_array(w, n) for n, w in weights])
    save(helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)]), os.path.join(HERE, name + ".onnx"))


F, I = TensorProto.FLOAT, TensorProto.INT64
model("embed_and_lm_head",
      [helper.make_node("Gather", ["embedding", "input_ids"], ["embed_matrix"]),
       helper.make_node("MatMul", ["pre_logits", "lm_head"], ["logits"])],
      [tensor("input_ids", I, ["b", "n"]), tensor("pre_logits", F, ["b", 1, D])],
      [tensor("embed_matrix", F, ["b", "n", D]), tensor("logits", F, ["b", 1, V])],
      [("embedding", np.eye(V, D, dtype=np.float32)), ("lm_head", 10 * np.eye(D, V, dtype=np.float32))])
model("encoder",
      [helper.make_node("Cast", ["attention_mask"], ["mask"], to=F),
       helper.make_node("Unsqueeze", ["mask", "last_axis"], ["mask3"]),
       helper.make_node("Mul", ["embed_matrix", "mask3"], ["last_hidden_state"])],
      [tensor("input_ids", I, [1, "n"]), tensor("attention_mask", I, [1, "n"]), tensor("embed_matrix", F, [1, "n", D])],
      [tensor("last_hidden_state", F, [1, "n", D])],
      [("last_axis", np.array([2], np.int64))])
model("cache_initializer",
      [helper.make_node("Identity", ["encoder_hidden_states"], ["present.0.encoder.key"])],
      [tensor("encoder_hidden_states", F, ["b", "n", D])],
      [tensor("present.0.encoder.key", F, ["b", "n", D])])
model("decoder",
      [helper.make_node("Concat", ["past_key_values.0.decoder.key", "embed_matrix"], ["present.0.decoder.key"], axis=1),
       helper.make_node("Identity", ["past_key_values.0.encoder.key"], ["present.0.encoder.key"]),
       helper.make_node("Shape", ["present.0.decoder.key"], ["self_shape"]),
       helper.make_node("Gather", ["self_shape", "one"], ["step"]),
       helper.make_node("Shape", ["past_key_values.0.encoder.key"], ["cross_shape"]),
       helper.make_node("Gather", ["cross_shape", "one"], ["n"]),
       helper.make_node("Sub", ["n", "one"], ["last"]),
       helper.make_node("Min", ["step", "last"], ["position"]),
       helper.make_node("Gather", ["past_key_values.0.encoder.key", "position"], ["source_token"], axis=1),
       helper.make_node("MatMul", ["source_token", "translation"], ["target_token"]),
       helper.make_node("Unsqueeze", ["target_token", "middle_axis"], ["pre_logits"])],
      [tensor("input_ids", I, ["b", 1]), tensor("embed_matrix", F, ["b", 1, D]),
       tensor("encoder_attention_mask", I, ["b", "n"]),
       tensor("past_key_values.0.encoder.key", F, ["b", "n", D]),
       tensor("past_key_values.0.decoder.key", F, ["b", "t", D])],
      [tensor("pre_logits", F, ["b", 1, D]), tensor("present.0.encoder.key", F, ["b", "n", D]),
       tensor("present.0.decoder.key", F, ["b", "t1", D])],
      [("one", np.array(1, np.int64)), ("middle_axis", np.array([1], np.int64)), ("translation", TRANSLATION)])

with open(os.path.join(HERE, "sentencepiece.model"), "wb") as out:
    out.write(sentencepiece_model())
with open(os.path.join(HERE, "config.json"), "w") as out:
    json.dump({"supported_languages": [["en", "English"], ["ru", "Russian"]]}, out, ensure_ascii=False)
