package ralneren.com.studyinjapan.mediaretriever;

import jp.lorletra.rms.android.client.MediaRetriever;

import ralneren.com.studyinjapan.audioretriever.MicAudioRetriever;

public class DefaultMediaRetriever implements MediaRetriever {

    private MicAudioRetriever audioRetriever;

    private boolean retrieverAudio;

    public DefaultMediaRetriever() {
        audioRetriever = new MicAudioRetriever();
        retrieverAudio = false;
        audioRetriever.setVolumeCalc(true);
    }

    @Override
    public int retrieveAudioFrames(short[] buffer, int offset, int samples) throws Exception {
        return audioRetriever.retrieveAudioFrames(buffer, offset, samples);
    }

    @Override
    public void prepareForAudioRetrieval(int samplingRate, int channels, int bit) throws Exception {
        retrieverAudio = true;
        audioRetriever.prepareForRetrieval(samplingRate, channels, bit);
    }

    @Override
    public void prepareForVideoRetrieval(int frameRate, int width, int height) throws Exception {
    }

    @Override
    public int retrieveVideoFrames(byte[] buffer, int offset, int length) throws Exception {
        return 0;
    }

    @Override
    public void closeRetrieval() throws Exception {
        if (retrieverAudio) {
            audioRetriever.closeRetrieval();
        }
    }

    public double getAudioVolume() {
        return audioRetriever.getLastBufferVolumeAvg();
    }
}
