package ObteLor.Audio;

import ObteLor.Data.HTInt;

/**
 * 音频预处理
 */
public class SpeexPproc {
    /**
     * 预处理结构体C++地址
     */
    private long m_SpeexPprocPt;

    public SpeexPproc() {
        // The pointer starts at 0, the value GetSpeexPprocPt documents as failure. No Java code in
        // this class writes the field again.
        m_SpeexPprocPt = 0L;
    }

    /**
     * 在GC时释放预处理结构体
     */
    public void finalize() {
        // This may run on an object whose Init never succeeded. Destroy then reports -1, and the
        // result is ignored here.
        Destroy();
    }

    /**
     * 获取预处理结构体C++地址
     *
     * @return 失败返回0
     */
    public long GetSpeexPprocPt() {
        return m_SpeexPprocPt;
    }

    /**
     * 初始化音频预处理
     *
     * @param nFrameSize       帧长，必须和Proc中要处理的数据相等，最好适当大一点，16000采样率建议设置为320
     * @param nSamplingRate    每秒采样数，最好和所选包络有关，32k以上选16000，32k以下选8000
     * @param bDenoise         是否开启降噪
     * @param noiseSuppress    降低噪声的最大分贝数，负数，达不到这个标准就不会消除
     * @param bAgc             是否开启自动增益
     * @param agcLevel         增益水平，接近此水平才会增益，负数,范围-99～100，-99无增益，100最大增益
     * @param bDereverb        是否开启去混响
     * @param dereverb_decay   去混响衰减，一般低值更好(比如0.2)
     * @param dereverb_level   去混响水平，一般高值更好(比如0.9)
     * @param vad              是否开启人声检测
     * @param vad_prob_start   开始检测为人声的最小概率，范围0～100
     * @param vad_prob_continue    继续返回为人声的最小概率，小于这个概率就会马上停止
     * @param echo_suppress    回音抑制，负数，降低水平，比如-40，就是降低40db
     * @return 返回值表示错误代码
     * <ul>
     * <li>= {@code 0} 成功</li>
     * <li>= {@code -1}  内存分配失败</li>
     * <li>= {@code -2}  内存为0</li>
     * </ul>
     */
    public native int Init(int nFrameSize, int nSamplingRate, int bDenoise, int noiseSuppress, int bAgc, int agcLevel, int bDereverb, int dereverb_decay, int dereverb_level, int vad, int vad_prob_start, int vad_prob_continue, int echo_suppress);

    /**
     * 音频预处理必须用这个来处理数据才会有效果
     *
     * @return 返回值表示错误代码，{@code 0} 表示成功
     */
    public native int Proc(short[] nPCMInOutBuf, short[] frameSize, HTInt len);

    /**
     * 销毁初始化的空间
     *
     * @return 返回值表示错误代码
     * <ul>
     * <li>= {@code 0}  成功</li>
     * <li>= {@code -1}  没有初始化过</li>
     * </ul>
     */
    public native int Destroy();

    static {
        // Both libraries are loaded once, when the class is first used, so they are present before
        // any native method runs. Func is loaded ahead of SpeexDsp.
        System.loadLibrary("Func");
        System.loadLibrary("SpeexDsp");
    }
}
