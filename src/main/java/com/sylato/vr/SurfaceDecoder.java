/*
 * Decodes compressed video frames through a native Decoder and pushes each decoded picture to a
 * GLView renderer. SoftDecoderPrePare must run first, since it allocates the yuvbuf that decode
 * copies into. Each decode call copies the frame into a native input buffer and feeds it to the
 * decoder. When a picture is ready, decode sizes a native output buffer from the decoder's report,
 * decodes into it, copies the bytes into yuvbuf and calls the renderer. release tears down the
 * decoder and its buffers. ThreadDraw is a separate path that renders frames already queued in
 * VideoFrameQueue.
 */
package com.sylato.vr;

import cn.sylato.UbiaApplication;

import com.danale.video.jni.Decoder;
import com.sylato.IOTC.AVFrame;
import com.sylato.IOTC.AVFrameQueue;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SurfaceDecoder {
	private static final String TAG = "GetAlarmThumbTask"; 
	GLView glSurfaceView;
	
	public static final String ACTION_RESULT = "ACTION_RESULT";
	public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
	public static final String EXTRA_RESULT_DATA = "EXTRA_RESULT_DATA";
	public static final String EXTRA_RESULT_ID = "EXTRA_RESULT_ID";
	
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int GOON = 2;
	
	private static final int DEFAULT_BUFFER_SIZE = 100000;
	private static final int MAX_TIME_SPEND = 10;
	private static final int MAX_DECODE_COUNT = 200;
	public static byte[] emptyAudio = {(byte) 0xFF, (byte) 0xF1, (byte) 0x60, (byte) 0x40, 0x01, (byte) 0xBF, (byte) 0xFC, 0x01, 0x40, 0x22, (byte) 0x80,(byte) 0xA3, 0x07};
	/**
	 * Loop flag for ThreadDraw; stopThread clears it and the loop exits on its next check.
	 */
	private boolean mIsRunningThread = false;
	/***
	 * 解码函数库
	 */
	private Decoder decoder;


	/**
	 * Holds each decoded frame. SoftDecoderPrePare sizes it to 1280*720*6 = 5,529,600 bytes, so
	 * decoded output must fit in that.
	 */
	public byte[] yuvbuf;

	/**
	 * These stay -1 until the first frame is decoded. They are compared with the decoder's
	 * reported size to detect a resolution change.
	 */
	public int mWidth = -1;
	public int mHeight = -1;
	
	public AVFrameQueue VideoFrameQueue;
	ThreadDraw drawglview = null;
	public byte[] ppsBuf;
	/**
	 * Allocates yuvbuf and the frame queue only if absent. Returns 0, or -1 if allocation throws
	 * an Exception.
	 */
	public int SoftDecoderPrePare()
	{
	    try
	    {
        	if(yuvbuf == null)
        	{
        		yuvbuf = new byte[1280 * 720 * 6];
        	}
        	if(VideoFrameQueue == null)
        	{
        		VideoFrameQueue = new AVFrameQueue();
        	}

        	return 0;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return -1;
	    }
	}	
	/**
	 * Returns the cached PPS NAL unit; the path argument is not read.
	 */
	public byte[] getSPSAndPPS(String path) throws IOException {
		if(ppsBuf != null) return ppsBuf;
		// fixed PPS NAL unit with start code
		ppsBuf = new byte[]{0x00,0x00,0x00,0x01,0x68,(byte) 0xce,0x3c,(byte) 0x80};
		return ppsBuf;
	}
	private static int bytes2Int(byte[] b) {  
		return b[0]<<8 | b[1];  
	}  
	/**
	 * After this, the next decode builds a new decoder, but yuvbuf must be reallocated via
	 * SoftDecoderPrePare first.
	 */
	public void release() {
		destroyDecoder();
		yuvbuf = null;
		System.gc();
	}
	private int lastDecodeType;
	/**
	 * Creates a decoder only when none exists, so a new type takes effect only after
	 * destroyDecoder has cleared the old one.
	 */
	private void initDecoder(int decodeType) {
		if (decoder == null) {
			decoder = new Decoder(UbiaApplication.context, decodeType);
			decoder.setFormat(0);
		}
	}
	/**
	 * Native buffers are freed through the decoder before it is destroyed. The fields are nulled
	 * so later calls allocate afresh.
	 */
	private void destroyDecoder() {
		if (mPreDecodeByteBuffer != null) {
			if (decoder != null) {
				decoder.freeDecodeBuffer(mPreDecodeByteBuffer);
			}
			mPreDecodeByteBuffer = null;
		}
		if (mDecodedByteBuffer != null) {
			if (decoder != null) {
				decoder.freeDecodeBuffer(mDecodedByteBuffer);
			}
			mDecodedByteBuffer = null;
		}
		if (decoder != null) {
			decoder.destroy();
			decoder = null;
		}
	}
	protected boolean bitmapObtained;
	/**
	 * Feeds one frame of compressed data and renders the result once a picture is complete.
	 * Returns SUCCESS, GOON while more input is needed, or -1 or the decoder's own result
	 * otherwise.
	 */
	public int decode(int decodeType, boolean fullFrame, byte[] frameData,
			GLView _glSurfaceView) {
		// Changing the decode type discards the old decoder so initDecoder builds one for the new
		// type.
		if (lastDecodeType != decodeType) {
			destroyDecoder();
		}
		lastDecodeType = decodeType;
		initDecoder(decodeType);
		
		
		glSurfaceView = _glSurfaceView;
		long dwRet = -1;

		long milTimeStamp = System.currentTimeMillis();
		int DeCodeType = 0;

		// The input buffer is rewound and reused when large enough, otherwise replaced by a larger
		// native one, then filled with the frame.
		mPreDecodeByteBuffer = checkAndAdjustBufferSize(mPreDecodeByteBuffer,
				frameData.length);
		mPreDecodeByteBuffer.put(frameData);
		decoder.consumeNalUnitsFromDirectBuffer(
				mPreDecodeByteBuffer, frameData.length, milTimeStamp,
				fullFrame);
		if (decoder.isFrameReady()) {
			int mDecodesize = decoder.getOutputByteSize();
			int nWidth = decoder.getWidth();
			int nHeight = decoder.getHeight();
			// Returns GOON while the size, height or width is still unknown.
			if (mDecodesize == -1 || nHeight == -1 || nWidth == -1) {
				return GOON;
			}

			// The output buffer is reallocated on the first frame and on each size change, e.g.
			// 640x360 to 1280x720. Otherwise it is rewound and reused.
			if (mDecodedByteBuffer == null || mWidth != nWidth
					|| mHeight != nHeight) {
				mDecodesize = decoder.getOutputByteSize();
				if (mDecodesize == -1) {
					return -1;
				}

				if (mDecodedByteBuffer != null) {
					decoder.freeDecodeBuffer(mDecodedByteBuffer);
				}
				mDecodedByteBuffer = decoder.allocDecodeBuffer(mDecodesize);
				decoder.changeResolution();
			} else {
				mDecodedByteBuffer.rewind();
			}

			mWidth = nWidth;
			mHeight = nHeight;

			dwRet = decoder.decodeFrameToDirectBuffer(mDecodedByteBuffer,
					DeCodeType, null, 0);
			if (dwRet != -1) {
				mDecodedByteBuffer.position(0);
				// The decoded bytes are copied out of the native buffer into yuvbuf, then handed
				// to the renderer with format code 19.
				byte[] decodedFrameData = decodeValue(mDecodedByteBuffer);
				if (decodedFrameData != null) {
					System.arraycopy(decodedFrameData, 0, yuvbuf, 0,
							decodedFrameData.length);
					glSurfaceView.getRenderer().update(nWidth, nHeight, yuvbuf, 19);
					return SUCCESS;
				} 
			}
			return (int) dwRet;
		} else {
			return GOON;
		}
	}

	/**
	 * Copies the bytes between position and limit; returns null if that allocation runs out of
	 * memory.
	 */
	public byte[] decodeValue(ByteBuffer byteBuffer) {
		byte[] val = null;
		try {
			val = new byte[byteBuffer.limit() - byteBuffer.position()];
			byteBuffer.get(val);
		} catch (OutOfMemoryError oe) {
			System.gc();
		}
		return val;
	}

	private ByteBuffer mPreDecodeByteBuffer = null;
	private ByteBuffer mDecodedByteBuffer = null;
	public static void delloc()
	{
	}


	/**
	 * Returns a native buffer of at least length bytes, positioned at 0. This relies on decoder
	 * being non-null, which decode ensures via initDecoder.
	 */
	private ByteBuffer checkAndAdjustBufferSize(ByteBuffer byteBuffer,
			int length) {
		if (byteBuffer == null) {
			return decoder.allocDecodeBuffer(length);
		} else if (byteBuffer.capacity() < length) {
			if (decoder != null) {
				decoder.freeDecodeBuffer(byteBuffer);
			}
			return decoder.allocDecodeBuffer(length);
		} else {
			byteBuffer.rewind();
			return byteBuffer;
		}
	}
	/**
	 * Sends each queued frame to the renderer and sleeps 20 ms when the queue or view is
	 * unavailable. Exceptions in a pass are swallowed so the loop continues.
	 */
	private class ThreadDraw extends Thread {

		@Override
		public synchronized void run() {
			AVFrame temp = null;
			while (mIsRunningThread) {
				if (interrupted())
					break;
				try {
					if (VideoFrameQueue != null
							&& VideoFrameQueue.getCount() >= 0
							&& glSurfaceView != null) {
						temp = VideoFrameQueue.removeHead();
						glSurfaceView.getRenderer().update
								(
										temp.getVideoWidth(), 
										temp.getVideoHeight(), 
										temp.frmData,
										19
								);
						temp.frmData = null;
					} else {
						sleep(20);
					}
				} catch (Exception e) {
				}
			}

			mIsRunningThread = false;
		}

		/**
		 * Clears the loop flag and empties the queue; the thread finishes its current pass first.
		 */
		public void stopThread() {
			mIsRunningThread = false;
			VideoFrameQueue.removeAll();
		}
	}
}
