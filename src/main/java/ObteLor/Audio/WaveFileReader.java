/*
 * Wraps a native wave-file reader whose address is kept in a long field that the constructor sets
 * to zero. Init takes a file name and three holder objects, ReadData fills a short PCM buffer, and
 * finalize calls Destroy so the native object is released when the reader is collected.
 */
package ObteLor.Audio;

import ObteLor.Data.HTInt;
import ObteLor.Data.HTLong;
import ObteLor.Data.HTShort;

public class WaveFileReader {

    /**
     * WaveFileReader的C++类地址
     */
    private long m_WaveFileReaderPt;

    static {
        System.loadLibrary("Func");
        System.loadLibrary("WaveFile");
    }

    public WaveFileReader()
    {
        m_WaveFileReaderPt = 0L;
    }

    /**
     * 在GC时释放WaveFileReader
     */
    @Override
    public void finalize()
    {
        // Destroy returns -1 when Init never ran, so finalizing an unused reader is harmless.
        Destroy();
    }

    /**
     * 获取WaveFileReader的C++类地址
     *
     * @return 失败返回0
     */
    public long GetWaveFileReaderPt()
    {
        return m_WaveFileReaderPt;
    }

    public native int Init(String WaveFileName, HTShort nChannelNum, HTInt nSamplingRetesHz, HTInt nCurWavePortionSize);

    /**
     * nBufSizeW is passed separately from the array, so it should not exceed nPCMBuf.length.
     */
    public native int ReadData(short[] nPCMBuf, long nBufSizeW, HTLong nCurReadAt);

    /**
     * 销毁WaveFileReader
     *
     * @return 返回值表示错误代码<br/>
     *         {@code 0  }成功<br/>
     *         {@code -1 }没有初始化过
     */
    public native int Destroy();

}
