/*
 * Writes video frames and queued audio frames into an MP4 file through the native Mp4v2Helper
 * encoder. start resets the session state and opens the encoder. writeFrame is then called once
 * per video frame: it drops everything before the first key frame, works out a frame duration,
 * writes the frame, and drains audio from frameQueue until the audio clock passes the video
 * timestamp. Audio reaches the queue through enqueueFrame, and encodeAudio yields AAC only after
 * writeFrame has set audioStarted. stop resets the flags and closes the encoder.
 */
package com.telrovik;

import android.util.Log;

import com.cysatec.FrameInfo;
import com.cysatec.callback.LongCallbackHolder;
import com.seuic.jni.Mp4v2Helper;
import com.sylato.IOTC.FdkAACCodec;
import com.sylato.vr.SurfaceDecoder;

import java.util.Arrays;
import java.util.LinkedList;

public class Mp4Recorder
{
	private String outputPath;
	private String recordPath;
	public boolean initialized;
	private int quality;
	
	private int idleCounter = 0;
	private int idleIndex = 0;
	private int frameRate = 0;
	private long lastVideoTimestamp = 0;
	private long firstVideoTimestamp = 0;
	private long nextAudioTimestamp = 0;
	
	private boolean firstFrameSeen = false;
	private boolean running = false;
	private boolean keyFrameWritten = false;
	private boolean preciseTimestamp = false;
	public boolean audioStarted = false;
	
	public FrameQueue frameQueue;
	
	public boolean isRunning()
	{
		return running;
	}
	public boolean isKeyFrameWritten()
	{
		return keyFrameWritten;
	}
	public void start(String outputPath,boolean preciseTimestamp,int w,int h,int quality){
		this.outputPath = outputPath;
		//初始化记录队列
		if (frameQueue == null) {
			frameQueue = new FrameQueue();
		}
		frameQueue.clear();
		running = true;
		this.preciseTimestamp = preciseTimestamp;
		recordPath = outputPath;
		lastVideoTimestamp = 0;
		firstFrameSeen = false;
		initEncoder(w, h, quality);
	}
	public void initEncoder(int w,int h,int quality){
		initialized = true;
		this.quality = quality;
		// A zero width or height falls back to 640x360 before the encoder is opened.
		if(w==0||h==0){
			w = 640;
			h = 360;
		}
		Mp4v2Helper.initMp4Encoder(outputPath,w,h,quality);
	}
	public String getRecordPath() {
		return recordPath;
	}
	public void writeFrame(FrameInfo frameInfo,boolean hasNotFrame){
		if(!isRunning())
			return;
		long newVideoTimestamp = 0;
		if(preciseTimestamp){
			// In precise mode the fraction is added to the scaled timestamp, so timestamp 12 with
			// fraction 345 gives 12345.
			newVideoTimestamp = frameInfo.getTimestamp()*1000L+frameInfo.getTimestampFraction();
		}else{
			newVideoTimestamp = frameInfo.getTimestamp();
		}
		// A frame with null data is skipped.
		if(frameInfo.data == null)
			return;
		byte[] dat = Arrays.copyOf(frameInfo.data, frameInfo.data.length);
		// 66 is the duration used for the first written frame and for any call with hasNotFrame
		// set.
		long interval = 66;
		// The first key frame anchors both the video start and the audio clock.
		if(frameInfo.isKeyFrame() &&frameInfo.data != null && !firstFrameSeen){
			firstFrameSeen = true;
			Log.e("lostFrameCount", "firstRecordVideotimestamp: "+frameInfo.getTimestamp()+" localtime="+System.currentTimeMillis());
			keyFrameWritten = true;
			firstVideoTimestamp = newVideoTimestamp;
			nextAudioTimestamp = newVideoTimestamp;
		}
		// Frames before the first key frame are dropped.
		if(!firstFrameSeen)
			return;
		if(lastVideoTimestamp !=0){
			long newInterval = newVideoTimestamp - lastVideoTimestamp;
			if(!hasNotFrame){
				interval = newInterval;
			}else{
				interval = 66;
			}
		}
		// A zero or negative interval becomes 1000/frameRate, which is 66 at the default 15.
		// lastVideoTimestamp does not move then, so the next interval is measured from the last
		// good frame.
		if(interval<=0){
			if(frameRate ==0)
				frameRate = 15;
			interval = (long) (1000.0f/frameRate);
		}else {
			lastVideoTimestamp = newVideoTimestamp;
		}
		LongCallbackHolder.getInstance().onValue(interval);
		Mp4v2Helper.mp4VEncode(dat, dat.length, frameInfo.isKeyFrame()?1:0, (int) interval, quality);
		FrameInfo audioInfo = frameQueue.pop();
		long startTime = 0;
		if(audioInfo==null){
			return;
		}else if(!audioStarted){//开始时，前面没有音频帧，则写一部分空音频
			startTime = audioInfo.getTimestamp();
			Log.d("Mp4Helper", "firstAudioTimestamp:"+startTime+",firstVideoTimestamp="+firstVideoTimestamp);
			// Leading silence fills the gap between the first audio and the first video: a gap of
			// 300 gives 10 blocks of 960 bytes. When more than 2048 bytes are staged, 2048 are
			// shifted out and one emptyAudio frame is written. After three blocks, 2880 are
			// staged, and 832 remain after the shift.
			long skipNum = (startTime - firstVideoTimestamp)/30;
			for(int i=0;i<skipNum;i++){
				Arrays.fill(silenceBuffer, (byte) 0);
				System.arraycopy(silenceBuffer,0,audioBuffer,unusedFlag,silenceBuffer.length);
				unusedFlag += 960;
				if(unusedFlag>audioBuffer.length/10){
					byte[] st = new byte[unusedFlag];
					System.arraycopy(audioBuffer,0,st,0,unusedFlag);
					System.arraycopy(audioBuffer,0,audioFrameCopy,0,audioFrameCopy.length);
					Arrays.fill(audioBuffer, (byte) 0);
					unusedFlag -= audioFrameCopy.length;
					if(audioBuffer!=null)
						System.arraycopy(st,audioFrameCopy.length,audioBuffer,0,unusedFlag);
					Mp4v2Helper.mp4AEncode(SurfaceDecoder.emptyAudio,13,64);
				}
			}
			audioStarted = true;
		}
		// Each written audio frame moves the clock on by 64. With the clock at 0 and video at 200,
		// frames go out at 0, 64, 128 and 192, and the loop stops at 256.
		while(nextAudioTimestamp<=newVideoTimestamp){//写足够的音频数到接近视频帧才停
			nextAudioTimestamp+=64;
			//写入与视频同步的音频
			if(audioInfo.getDataLength()>0)
				Mp4v2Helper.mp4AEncode(audioInfo.data,audioInfo.getDataLength(),64);
			else
				Mp4v2Helper.mp4AEncode(SurfaceDecoder.emptyAudio,13,64);
			// If the queue runs dry, the rest of the catch-up waits for the next video frame.
			if((audioInfo = frameQueue.pop())==null)
				return;
		}
		// The last frame popped was not written, so it goes back to the head for the next call.
		frameQueue.pushFront(audioInfo);
	}
	byte[] silenceBuffer = new byte[960];
	byte[] audioBuffer = new byte[20*1024];
	int audioBufferLength = 0;
	int unusedFlag = 0;
	byte[] audioFrameCopy = new byte[2048];
	/**
	 * 音频开始写入后才编码为AAC
	 */
	public int encodeAudio(byte[] audioSrc,int lens,byte[] aac){
		// Before audioStarted is set, nothing is encoded and 0 is returned. After that,
		// FdkAACCodec writes into aac with a capacity of 2048.
		if(audioStarted){
			return FdkAACCodec.encodeFrame(audioSrc, lens, aac, 2048);
		}
		return 0;
	}
	public void enqueueFrame(FrameInfo frame) {
		// Frames passed in before the first start are discarded, because the queue does not exist
		// yet.
		if(frameQueue!=null){
			frameQueue.push(frame);
		}
	}
	public void stop()
	{
		firstFrameSeen = false;
		keyFrameWritten = false;
		preciseTimestamp = false;
		nextAudioTimestamp = 0;
		running = false;
		initialized = false;
		audioStarted = false;
		Mp4v2Helper.closeMp4Encoder();
	}
	
	class FrameQueue {
		public volatile LinkedList<FrameInfo>frames = new LinkedList<FrameInfo>();
		private volatile int size = 0;
		
		public synchronized void push(FrameInfo  item) {
			// Once more than 1500 items are queued, head items are removed: key frames until one
			// non-key frame has also been removed, or until the queue is empty.
			boolean dropFrame = size>1500;
			while(dropFrame) {
				if(frames.get(0).isKeyFrame()) {
					System.out.println("drop I frame");
					frames.removeFirst();
					size--;
				}else {
					System.out.println("drop p frame");
					frames.removeFirst();
					size--;
					dropFrame = false;
				}
				if(size==0) {
					break;
				}
			}
			
			frames.addLast(item);
			size++;
		}
		public void clear() {
			if(!frames.isEmpty())
				frames.clear();
			size = 0;
		}
		private synchronized void pushFront(FrameInfo item) {
			frames.addFirst(item);
			size++;
		}
		/**
		 * Returns null when the queue is empty, and also when removal throws.
		 */
		public synchronized FrameInfo pop() {
			FrameInfo move=null;
			try {
				if (size != 0) {
					move = frames.removeFirst();
					size--;
				}
				return move;
			}catch (Exception ex){
				return null;
			}

		}
	}
}
