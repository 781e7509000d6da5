// Stand-in for omrecorder (com.kailashdabhi:om-recorder, not served): the microphone as an AudioRecord to pull from.
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    /** Starts the microphone; the AudioRecord to read from. */
    AudioRecord preparedToBePulled();

    int pullSizeInBytes();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int frame = channels() * bitsPerSample() / 8;
            int size = Math.max(AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding()), 2048);
            // AudioRecord takes only whole frames
            this.pullSizeInBytes = (size + frame - 1) / frame * frame;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord record = new AudioRecord(config.source(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), pullSizeInBytes);
            record.startRecording();
            return record;
        }

        @Override
        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }

        int channels() {
            return config.channelPositionMask() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }

        int bitsPerSample() {
            return config.audioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }
    }
}
