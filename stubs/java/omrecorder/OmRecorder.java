// Stand-in for omrecorder (com.kailashdabhi:om-recorder, not served): records the microphone's PCM into a WAV file.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private Thread thread;
        private IOException failure;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(new byte[44]);
                            transport.start(out);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        failure = e;
                    }
                }
            }, "omrecorder");
            thread.start();
        }

        @Override
        public void pauseRecording() {
            transport.pause();
        }

        @Override
        public void resumeRecording() {
            transport.resume();
        }

        /** Ends the recording and writes the WAV header for what was recorded. */
        @Override
        public void stopRecording() throws IOException {
            transport.stop();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (failure != null) {
                throw failure;
            }
            PullableSource.Default source = (PullableSource.Default) transport.source();
            int channels = source.channels();
            int bits = source.bitsPerSample();
            int rate = source.config().frequency();
            RandomAccessFile wav = new RandomAccessFile(file, "rw");
            try {
                int dataLength = (int) wav.length() - 44;
                wav.seek(0);
                wav.writeBytes("RIFF");
                wav.writeInt(Integer.reverseBytes(36 + dataLength));
                wav.writeBytes("WAVEfmt ");
                wav.writeInt(Integer.reverseBytes(16));
                wav.writeShort(Short.reverseBytes((short) 1));
                wav.writeShort(Short.reverseBytes((short) channels));
                wav.writeInt(Integer.reverseBytes(rate));
                wav.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
                wav.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
                wav.writeShort(Short.reverseBytes((short) bits));
                wav.writeBytes("data");
                wav.writeInt(Integer.reverseBytes(dataLength));
            } finally {
                wav.close();
            }
        }
    }
}
