// Stand-in for iFlytek MSC (com.iflytek.cloud, not served; speech evaluation): records the microphone (16 kHz mono) into
// the wav at "ise_audio_path" and, on stopEvaluating, answers a result XML in the engine's form (xml_result / rec_paper /
// sentence / word) for the text read. It does not judge pronunciation: each word scores by the recording's loudness
// (silence scores 0). A blank text gives a result without rec_paper.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Of the parameters set, only ise_audio_path and category take effect, and the params argument of
 * startEvaluating is ignored. Other engine settings, such as the sample rate, change nothing.
 */
public class SpeechEvaluator {
    private static final int RATE = 16000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean recording;
    private Thread thread;
    private String text;
    private EvaluatorListener listener;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private long sumSquares;
    private long samples;

    /**
     * The InitListener is never called in this stub, unlike iFlytek MSC, which reports the
     * engine's readiness to it through onInit.
     */
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public boolean isEvaluating() {
        return recording;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text == null ? "" : text;
        this.listener = listener;
        pcm.reset();
        sumSquares = 0;
        samples = 0;
        final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1280);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        recording = true;
        record.startRecording();
        listener.onBeginOfSpeech();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        addPcm(buffer, read);
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                record.stop();
                record.release();
            }
        }, "ise-record");
        thread.start();
        return 0;
    }

    private synchronized void addPcm(byte[] buffer, int length) {
        pcm.write(buffer, 0, length);
        long square = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            square += (long) sample * sample;
        }
        sumSquares += square;
        samples += length / 2;
        final int volume = length < 2 ? 0 : (int) Math.min(30, Math.sqrt(square / (length / 2)) / 1000);
        final byte[] data = java.util.Arrays.copyOf(buffer, length);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVolumeChanged(volume, data);
                }
            }
        });
    }

    public void stopEvaluating() {
        if (!finishRecording()) {
            return;
        }
        final EvaluatorListener l = listener;
        l.onEndOfSpeech();
        try {
            writeWav(params.get("ise_audio_path"));
        } catch (IOException e) {
            l.onError(new SpeechError(10102, "录音保存失败"));
            return;
        }
        final String xml = resultXml();
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onResult(new EvaluatorResult(xml), true);
            }
        });
    }

    public void cancel() {
        finishRecording();
        listener = null;
    }

    private boolean finishRecording() {
        if (!recording) {
            return false;
        }
        recording = false;
        try {
            thread.join(1000);
        } catch (InterruptedException ignored) {
        }
        return true;
    }

    private synchronized void writeWav(String path) throws IOException {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        byte[] data = pcm.toByteArray();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + data.length);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, RATE);
            writeInt(out, RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, data.length);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeInt(FileOutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private static void writeShort(FileOutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8)});
    }

    /**
     * Unlike the engine's per-word timing and scores, every word here gets the whole recording's
     * span (beg_pos 0 to end_pos) and the same score.
     */
    private synchronized String resultXml() {
        String category = params.containsKey("category") ? params.get("category") : "read_sentence";
        String content = text.replace("[word]", "").trim();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?><xml_result><").append(category)
                .append(" lan=\"en\" type=\"study\" version=\"7,0,0,1024\">");
        if (!content.isEmpty()) {
            // loudness 0..1 (RMS of 3000 and above counts as full) → score 0..5
            double rms = samples == 0 ? 0 : Math.sqrt((double) sumSquares / samples);
            String score = String.format(Locale.US, "%.6f", Math.min(1.0, rms / 3000) * 5);
            int end = (int) (samples / (RATE / 100));
            xml.append("<rec_paper><").append(category.equals("read_word") ? "read_word" : "read_chapter")
                    .append(" beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"").append(escape(content))
                    .append("\" total_score=\"").append(score).append("\" word_count=\"")
                    .append(content.split("\\s+").length).append("\">")
                    .append("<sentence beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"")
                    .append(escape(content)).append("\" total_score=\"").append(score).append("\">");
            for (String word : content.replaceAll("[^\\p{L}\\p{N}']+", " ").trim().split(" ")) {
                xml.append("<word beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"")
                        .append(escape(word)).append("\" total_score=\"").append(score).append("\"/>");
            }
            xml.append("</sentence></").append(category.equals("read_word") ? "read_word" : "read_chapter")
                    .append("></rec_paper>");
        }
        return xml.append("</").append(category).append("></xml_result>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
