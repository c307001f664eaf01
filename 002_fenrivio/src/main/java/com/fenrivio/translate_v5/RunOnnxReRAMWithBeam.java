package com.fenrivio.translate_v5;

import ai.onnxruntime.NodeInfo;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.TensorInfo;

import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encoder-decoder translation over four ONNX sessions with a beam search. The sessions' contract:
 * <ul>
 * <li>embed_and_lm_head.onnx: inputs input_ids int64 [b, n] and pre_logits float [b, 1, d];
 * outputs embed_matrix float [b, n, d] and logits float [b, 1, vocab]. Each run feeds both inputs
 * and fetches only the output it needs.</li>
 * <li>encoder.onnx: inputs input_ids and attention_mask (int64 [1, n]) and embed_matrix; output
 * last_hidden_state float [1, n, d].</li>
 * <li>cache_initializer.onnx: input encoder_hidden_states; outputs present.X, the cross-attention
 * caches.</li>
 * <li>decoder.onnx: inputs input_ids int64 [b, 1], embed_matrix float [b, 1, d],
 * encoder_attention_mask int64 [b, n], and past_key_values.X for every present.X, fed from the
 * cache initializer's outputs and from the decoder's own outputs of the step before (its own
 * caches start empty: 0 on each dynamic axis but the batch); outputs pre_logits float [b, 1, d]
 * and present.X. Between steps every cache is reordered along the batch axis to the hypotheses
 * kept.</li>
 * </ul>
 * Source ids are the from-language piece, the pieces of the text, then &lt;/s&gt;; decoding starts
 * from the to-language piece.
 */
public abstract class RunOnnxReRAMWithBeam {
    private static final String EOS = "</s>";
    private static final String PAST = "past_key_values.";
    private static final String PRESENT = "present.";

    private OrtEnvironment env;
    private OrtSession encoder;
    private OrtSession decoder;
    private OrtSession cacheInit;
    private OrtSession embedAndLmHead;
    private CustomSPMEncoder spme;

    /** env, encoder, decoder, cacheInit, embedAndLmHead and spme, in that order. */
    protected abstract List<Object> create();

    /**
     * The list from create is cast by position, so a wrong order fails here with a
     * ClassCastException.
     */
    public void load() {
        List<Object> parts = create();
        env = (OrtEnvironment) parts.get(0);
        encoder = (OrtSession) parts.get(1);
        decoder = (OrtSession) parts.get(2);
        cacheInit = (OrtSession) parts.get(3);
        embedAndLmHead = (OrtSession) parts.get(4);
        spme = (CustomSPMEncoder) parts.get(5);
    }

    public void closeModel() throws OrtException {
        for (OrtSession session : new OrtSession[] {encoder, decoder, cacheInit, embedAndLmHead}) {
            // A session not yet loaded is skipped.
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * @param from the source language's name, a piece of the model; null gives null
     * @param to the target language's name; null gives null
     */
    public String translate(String text, String from, String to, int numBeam) {
        if (from == null || to == null) {
            return null;
        }
        Integer fromId = spme.pieceId(from);
        Integer toId = spme.pieceId(to);
        Integer eos = spme.pieceId(EOS);
        // If a language or </s> has no piece, null is returned without running any model.
        if (fromId == null || toId == null || eos == null) {
            return null;
        }
        int[] pieces = spme.encode(text);
        // Example: from id 5, pieces [10, 11] and </s> id 2 give the source [5, 10, 11, 2].
        long[] source = new long[pieces.length + 2];
        source[0] = fromId;
        for (int i = 0; i < pieces.length; i++) {
            source[i + 1] = pieces[i];
        }
        source[source.length - 1] = eos;
        try {
            // A beam below 1 is treated as 1, a greedy search.
            int[] best = search(source, toId, eos, Math.max(1, numBeam));
            return spme.decode(best);
        } catch (OrtException e) {
            // ONNX failures leave as an unchecked exception, so callers need not catch
            // OrtException.
            throw new IllegalStateException("V5 inference failed", e);
        }
    }

    /** A hypothesis: its tokens, the first being the target language, and its summed log score. */
    private static final class Hypothesis {
        final int[] tokens;
        final double score;
        /**
         * Index in the live list of the step before; the caches are reordered by it.
         */
        final int parent;

        Hypothesis(int[] tokens, double score, int parent) {
            this.tokens = tokens;
            this.score = score;
            this.parent = parent;
        }

        double normalized() {
            // Average per generated token, the start token left out: tokens [to, a, b, </s>] with
            // score -3 give -1. The max keeps a start-only hypothesis from dividing by zero.
            return score / Math.max(1, tokens.length - 1);
        }
    }

    /** A float tensor's values and shape, kept outside ONNX Runtime between steps. */
    private static final class Values {
        final float[] data;
        final long[] shape;

        Values(float[] data, long[] shape) {
            this.data = data;
            this.shape = shape;
        }

        /**
         * Copied into a Java array so the values outlive the Result, which is closed right after.
         */
        static Values of(OnnxTensor tensor) {
            FloatBuffer buffer = tensor.getFloatBuffer();
            float[] data = new float[buffer.remaining()];
            buffer.get(data);
            return new Values(data, tensor.getInfo().getShape());
        }

        /** The rows of the batch axis named by rows, in that order. */
        Values rows(int[] rows) {
            // Example: shape [3, 4, 5] with 60 values gives rows of 20; rows [2, 2] copy row 2
            // twice into shape [2, 4, 5]. A zero batch gives rows of 0 instead of a division by
            // zero.
            int rowSize = shape[0] == 0 ? 0 : data.length / (int) shape[0];
            float[] out = new float[rows.length * rowSize];
            for (int i = 0; i < rows.length; i++) {
                // Rows may repeat, when two hypotheses share a parent, or be none, when all have
                // finished.
                System.arraycopy(data, rows[i] * rowSize, out, i * rowSize, rowSize);
            }
            long[] newShape = shape.clone();
            newShape[0] = rows.length;
            return new Values(out, newShape);
        }

        OnnxTensor tensor(OrtEnvironment env) throws OrtException {
            return OnnxTensor.createTensor(env, FloatBuffer.wrap(data), shape);
        }
    }

    private int[] search(long[] source, int start, int eos, int numBeam) throws OrtException {
        int n = source.length;
        // d must be a fixed size in the model; ONNX Runtime reports a dynamic axis as -1.
        long d = ((TensorInfo) embedAndLmHead.getInputInfo().get("pre_logits").getInfo()).getShape()[2];
        // The source goes through the shared embedding first; the encoder takes its output as
        // embed_matrix.
        Values sourceEmbed = embed(new long[][] {source}, d);
        Values hidden;
        try (OnnxTensor ids = OnnxTensor.createTensor(env, new long[][] {source});
             OnnxTensor mask = OnnxTensor.createTensor(env, ones(1, n));
             OnnxTensor embedded = sourceEmbed.tensor(env)) {
            Map<String, OnnxTensor> feeds = new HashMap<>();
            feeds.put("input_ids", ids);
            feeds.put("attention_mask", mask);
            feeds.put("embed_matrix", embedded);
            try (OrtSession.Result result = encoder.run(feeds)) {
                hidden = Values.of((OnnxTensor) result.get("last_hidden_state").get());
            }
        }
        // Keyed by the X of present.X, the same X that names past_key_values.X on the decoder.
        Map<String, Values> caches = new LinkedHashMap<>();
        try (OnnxTensor states = hidden.tensor(env);
             OrtSession.Result result = cacheInit.run(Collections.singletonMap("encoder_hidden_states", states))) {
            putPresent(result, caches);
        }
        // Decoder inputs with no cache from the initializer start empty: [-1, 8, -1, 64] becomes
        // [1, 8, 0, 64], fixed axes kept and batch 1 for the single start hypothesis.
        for (Map.Entry<String, NodeInfo> input : decoder.getInputInfo().entrySet()) {
            String name = input.getKey();
            if (name.startsWith(PAST) && !caches.containsKey(name.substring(PAST.length()))) {
                long[] shape = ((TensorInfo) input.getValue().getInfo()).getShape().clone();
                shape[0] = 1;
                for (int axis = 1; axis < shape.length; axis++) {
                    shape[axis] = Math.max(0, shape[axis]);
                }
                caches.put(name.substring(PAST.length()), new Values(new float[0], shape));
            }
        }

        List<Hypothesis> live = new ArrayList<>();
        // Parent 0 is the only row of the first caches.
        live.add(new Hypothesis(new int[] {start}, 0.0, 0));
        List<Hypothesis> finished = new ArrayList<>();
        // At most twice the source length, language and </s> ids counted: 4 source ids allow 8
        // steps.
        int maxLength = 2 * n;
        for (int step = 0; step < maxLength && !live.isEmpty() && finished.size() < numBeam; step++) {
            int b = live.size();
            long[][] last = new long[b][1];
            for (int i = 0; i < b; i++) {
                last[i][0] = live.get(i).tokens[live.get(i).tokens.length - 1];
            }
            Values preLogits = decode(last, n, d, caches);
            // lmHead and embed share one session; each feeds a placeholder for the input it does
            // not use.
            float[] logits = lmHead(preLogits, b);
            int vocab = logits.length / b;
            List<Hypothesis> candidates = new ArrayList<>();
            for (int i = 0; i < b; i++) {
                double[] logProbs = logSoftmax(logits, i * vocab, vocab);
                // A hypothesis needs no more than numBeam tokens, as no more than numBeam
                // candidates survive in all.
                for (int token : top(logProbs, numBeam)) {
                    int[] tokens = Arrays.copyOf(live.get(i).tokens, live.get(i).tokens.length + 1);
                    tokens[tokens.length - 1] = token;
                    candidates.add(new Hypothesis(tokens, live.get(i).score + logProbs[token], i));
                }
            }
            // Ranked by summed score; length normalization is applied only when the final answer
            // is picked.
            candidates.sort((x, y) -> Double.compare(y.score, x.score));
            List<Hypothesis> next = new ArrayList<>();
            for (Hypothesis candidate : candidates.subList(0, Math.min(numBeam, candidates.size()))) {
                // A finished hypothesis leaves the beam and is not replaced, so the beam shrinks
                // by one.
                if (candidate.tokens[candidate.tokens.length - 1] == eos) {
                    finished.add(candidate);
                } else {
                    next.add(candidate);
                }
            }
            int[] parents = new int[next.size()];
            for (int i = 0; i < parents.length; i++) {
                parents[i] = next.get(i).parent;
            }
            // Must follow decode, which stored this step's caches; parents index the rows of the
            // batch just run.
            caches.replaceAll((name, values) -> values.rows(parents));
            live = next;
        }
        // Hypotheses cut off by the length cap compete with the finished ones.
        finished.addAll(live);
        Hypothesis best = Collections.max(finished, (x, y) -> Double.compare(x.normalized(), y.normalized()));
        // Drops the to-language token the search started from.
        return Arrays.copyOfRange(best.tokens, 1, best.tokens.length);
    }

    private Values embed(long[][] ids, long d) throws OrtException {
        try (OnnxTensor input = OnnxTensor.createTensor(env, ids);
             OnnxTensor preLogits = OnnxTensor.createTensor(env, FloatBuffer.allocate(ids.length * (int) d),
                     new long[] {ids.length, 1, d})) {
            Map<String, OnnxTensor> feeds = new HashMap<>();
            feeds.put("input_ids", input);
            feeds.put("pre_logits", preLogits);
            try (OrtSession.Result result = embedAndLmHead.run(feeds, Set.of("embed_matrix"))) {
                return Values.of((OnnxTensor) result.get("embed_matrix").get());
            }
        }
    }

    private float[] lmHead(Values preLogits, int b) throws OrtException {
        // Zeroed input_ids only satisfy the session's inputs; only logits are fetched.
        try (OnnxTensor input = OnnxTensor.createTensor(env, LongBuffer.allocate(b), new long[] {b, 1});
             OnnxTensor pre = preLogits.tensor(env)) {
            Map<String, OnnxTensor> feeds = new HashMap<>();
            feeds.put("input_ids", input);
            feeds.put("pre_logits", pre);
            try (OrtSession.Result result = embedAndLmHead.run(feeds, Set.of("logits"))) {
                return Values.of((OnnxTensor) result.get("logits").get()).data;
            }
        }
    }

    /** One decoder step for every live hypothesis; its present.X outputs replace the caches. */
    private Values decode(long[][] last, int n, long d, Map<String, Values> caches) throws OrtException {
        int b = last.length;
        Values embedded = embed(last, d);
        List<OnnxTensor> tensors = new ArrayList<>();
        // Every tensor created is tracked so the finally closes it even if a later creation or the
        // run throws.
        try {
            Map<String, OnnxTensor> feeds = new HashMap<>();
            feeds.put("input_ids", track(tensors, OnnxTensor.createTensor(env, last)));
            feeds.put("embed_matrix", track(tensors, embedded.tensor(env)));
            feeds.put("encoder_attention_mask", track(tensors, OnnxTensor.createTensor(env, ones(b, n))));
            for (Map.Entry<String, Values> cache : caches.entrySet()) {
                feeds.put(PAST + cache.getKey(), track(tensors, cache.getValue().tensor(env)));
            }
            try (OrtSession.Result result = decoder.run(feeds)) {
                // The caches are copied out before the Result is closed.
                putPresent(result, caches);
                return Values.of((OnnxTensor) result.get("pre_logits").get());
            }
        } finally {
            for (OnnxTensor tensor : tensors) {
                tensor.close();
            }
        }
    }

    private static OnnxTensor track(List<OnnxTensor> tensors, OnnxTensor tensor) {
        tensors.add(tensor);
        return tensor;
    }

    private static void putPresent(OrtSession.Result result, Map<String, Values> caches) {
        for (Map.Entry<String, ai.onnxruntime.OnnxValue> output : result) {
            if (output.getKey().startsWith(PRESENT)) {
                // "present.X" is stored as "X", to be fed back as "past_key_values.X".
                caches.put(output.getKey().substring(PRESENT.length()), Values.of((OnnxTensor) output.getValue()));
            }
        }
    }

    private static long[][] ones(int rows, int columns) {
        long[][] out = new long[rows][columns];
        for (long[] row : out) {
            Arrays.fill(row, 1L);
        }
        return out;
    }

    private static double[] logSoftmax(float[] logits, int offset, int size) {
        // Subtracting the max keeps exp from overflowing: logits [1000, 1000] give -ln 2, about
        // -0.693, each.
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            max = Math.max(max, logits[offset + i]);
        }
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += Math.exp(logits[offset + i] - max);
        }
        double log = max + Math.log(sum);
        double[] out = new double[size];
        for (int i = 0; i < size; i++) {
            out[i] = logits[offset + i] - log;
        }
        return out;
    }

    /** The indices of the k largest values, largest first. */
    private static int[] top(double[] values, int k) {
        Integer[] order = new Integer[values.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // A full sort of the vocabulary on each call; a k above its size returns every index.
        Arrays.sort(order, (x, y) -> Double.compare(values[y], values[x]));
        int[] out = new int[Math.min(k, order.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = order[i];
        }
        return out;
    }
}
