// Stand-in for omrecorder (com.kailashdabhi:om-recorder, not served): how the microphone is read.
package omrecorder;

public interface AudioRecordConfig {
    int source();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    class Default implements AudioRecordConfig {
        private final int source, audioEncoding, channelPositionMask, frequency;

        public Default(int source, int audioEncoding, int channelPositionMask, int frequency) {
            this.source = source;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int source() {
            return source;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }
    }
}
