// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Sample.
package io.realm;

public interface SampleRealmProxyInterface {
    int getSampleIndex();
    void setSampleValue(float sampleValue);
    void setSampleRate(int sampleRate);
    void setSampleCount(Integer sampleCount);
    void setSampleLabel(String sampleLabel);
    int getSampleRate();
    void setSampleUnit(String sampleUnit);
    float getSampleValue();
    void setSampleNote(String sampleNote);
    Integer getSampleCount();
    String getSampleLabel();
    String getSampleUnit();
    String getSampleNote();
}
