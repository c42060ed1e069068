/*
 * Supplies media through the MediaRetriever interface using microphone audio only. Audio calls go
 * straight to a MicAudioRetriever, video preparation does nothing, and video retrieval returns 0.
 * Audio must be prepared before frames are read, and the flag set during preparation decides
 * whether closing reaches the microphone retriever.
 */
package ralneren.com.studyinjapan.mediaretriever;

import jp.lorletra.rms.android.client.MediaRetriever;

import ralneren.com.studyinjapan.audioretriever.MicAudioRetriever;

public class DefaultMediaRetriever implements MediaRetriever {

    private MicAudioRetriever audioRetriever;

    /**
     * Set by prepareForAudioRetrieval and never cleared, so closeRetrieval skips the microphone
     * retriever only when audio was never prepared.
     */
    private boolean retrievingAudio;

    public DefaultMediaRetriever() {
        audioRetriever = new MicAudioRetriever();
        retrievingAudio = false;
        // Called once here, before any preparation or volume query.
        audioRetriever.setVolumeCalc(true);
    }

    @Override
    public int retrieveAudioFrames(short[] buffer, int offset, int samples) throws Exception {
        return audioRetriever.retrieveAudioFrames(buffer, offset, samples);
    }

    @Override
    public void prepareForAudioRetrieval(int samplingRate, int channels, int bit) throws Exception {
        retrievingAudio = true;
        audioRetriever.prepareForRetrieval(samplingRate, channels, bit);
    }

    @Override
    public void prepareForVideoRetrieval(int width, int height, int frameRate) throws Exception {
    }

    @Override
    public int retrieveVideoFrames(byte[] buffer, int offset, int length) throws Exception {
        return 0;
    }

    @Override
    public void closeRetrieval() throws Exception {
        if (retrievingAudio) {
            audioRetriever.closeRetrieval();
        }
    }

    public double getAudioVolume() {
        return audioRetriever.getLastBufferVolumeAvg();
    }
}
