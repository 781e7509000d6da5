// Stand-in for omrecorder (com.kailashdabhi:om-recorder, not served): pulls the microphone's PCM into a stream.
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    PullableSource source();

    void start(OutputStream out) throws IOException;

    void pause();

    void resume();

    void stop();

    class Default implements PullTransport {
        private final PullableSource source;
        private volatile boolean pulling;
        private volatile boolean paused;

        public Default(PullableSource source) {
            this.source = source;
        }

        @Override
        public PullableSource source() {
            return source;
        }

        /** Blocks, writing what the microphone gives (nothing while paused), until stop. */
        @Override
        public void start(OutputStream out) throws IOException {
            AudioRecord record = source.preparedToBePulled();
            byte[] buffer = new byte[source.pullSizeInBytes()];
            pulling = true;
            try {
                while (pulling) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0 && !paused) {
                        out.write(buffer, 0, read);
                    } else if (read <= 0) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            } finally {
                record.stop();
                record.release();
            }
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void resume() {
            paused = false;
        }

        @Override
        public void stop() {
            pulling = false;
        }
    }
}
