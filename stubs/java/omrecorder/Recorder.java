// Stand-in for omrecorder (com.kailashdabhi:om-recorder, not served): a running recording.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void pauseRecording();

    void resumeRecording();

    void stopRecording() throws IOException;
}
