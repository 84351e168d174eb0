/*
 * Fixed-capacity FIFO byte queue on a ring array: writes go in at mTail, reads come out from
 * mHead, and both indices wrap modulo the array length. mDataLength counts the stored bytes and is
 * what tells full from empty, because head equals tail in both states. Bulk adds and reads are
 * all-or-nothing: they return false with nothing changed when there is too little space or data.
 * Otherwise they copy in at most two segments, split at the array end.
 */
package com.ZenlaVan.Util;

public class CircleByteBuffer {
	byte[] mBuffer = null;
	int mHead;
	int mTail;
	/**
	 * Count of unread bytes, from 0 to mBuffer.length.
	 */
	int mDataLength;

	public CircleByteBuffer(int size) {
		mBuffer = new byte[size];
		mHead = 0;
		mTail = 0;
		mDataLength = 0;
	}
	
	public boolean isFull(){
		return mBuffer.length==mDataLength;
	}
	
	public int dataLength(){
		return mDataLength;
	}
	
	public void clear(){
		mHead = 0;
		mTail = 0;
		mDataLength = 0;
	}
	
	public boolean add(byte dataByte){
		boolean result = false;
		// When full, the byte is not stored and false is returned.
		if(mBuffer.length==mDataLength) return result;
		
		mBuffer[mTail] = dataByte;
		mDataLength += 1;
		mTail = (mTail+1)%mBuffer.length;
		
		result = true;
		return result;
	}
	
	public boolean add(byte[] dataArray,int dataArrayStart,int dataLength){
		boolean result = false;
		if((mBuffer.length - mDataLength)<dataLength) return result;
		
		
		// Example: length 8, mTail 6, adding 4 bytes copies 2 into indices 6 and 7 and 2 into
		// indices 0 and 1, leaving mTail at 2.
		if(mBuffer.length<(mTail+dataLength)){
			int oneCopyLength = mBuffer.length-mTail;
			int twoCopyLength = dataLength-oneCopyLength;
			System.arraycopy(dataArray,dataArrayStart,mBuffer,mTail,oneCopyLength);
			System.arraycopy(dataArray,dataArrayStart+oneCopyLength,mBuffer,0,twoCopyLength);
			mTail = twoCopyLength;
		}else{
			System.arraycopy(dataArray,dataArrayStart,mBuffer,mTail,dataLength);
			// A copy that ends exactly at the array end takes this branch, and the modulo wraps
			// mTail to 0.
			mTail = (mTail+dataLength)%mBuffer.length;
		}
		mDataLength += dataLength;
		
		result = true;
		return result;
	}
	
	public boolean add(byte[] dataArray){
		boolean result = false;
		if((mBuffer.length - mDataLength)<dataArray.length) return result;
		
		
		if(mBuffer.length<(mTail+dataArray.length)){
			int oneCopyLength = mBuffer.length-mTail;
			int twoCopyLength = dataArray.length-oneCopyLength;
			System.arraycopy(dataArray,0,mBuffer,mTail,oneCopyLength);
			System.arraycopy(dataArray,oneCopyLength,mBuffer,0,twoCopyLength);
			mTail = twoCopyLength;
		}else{
			System.arraycopy(dataArray,0,mBuffer,mTail,dataArray.length);
			mTail = (mTail+dataArray.length)%mBuffer.length;
		}
		mDataLength += dataArray.length;
		
		result = true;
		return result;
	}
	
	public byte read(){
		byte result = 0;
		// On an empty buffer this returns 0 and mHead does not move.
		if (mDataLength > 0) {
			result = mBuffer[mHead];
			mHead = (mHead+1)%mBuffer.length;
			mDataLength -= 1;
		}

		return result;
	}
	
	public boolean read(byte[] dataBuf,int bufStart,int dataLength){
		boolean result = false;
		if(dataBuf==null) return result;

		// Negative lengths and requests for more bytes than are stored are rejected before any
		// copy.
		if(dataLength<0 || mDataLength<dataLength) return result;
		
		
		if(mBuffer.length<(mHead+dataLength)){
			int oneCopyLength = mBuffer.length-mHead;
			int twoCopyLength = dataLength-oneCopyLength;
			System.arraycopy(mBuffer,mHead,dataBuf,bufStart,oneCopyLength);
			System.arraycopy(mBuffer,0,dataBuf,bufStart+oneCopyLength,twoCopyLength);
			mHead = twoCopyLength;
		}else{
			System.arraycopy(mBuffer,mHead,dataBuf,bufStart,dataLength);
			mHead = (mHead+dataLength)%mBuffer.length;
		}
		mDataLength -= dataLength;
		result = true;
		
		return result;
	}
	
	public boolean read(byte[] dataBuf){
		boolean result = false;
		if(dataBuf==null) return result;
		
		// The whole array must be filled, so a request longer than the stored data reads nothing.
		if(mDataLength<dataBuf.length) return result;
		
		
		if(mBuffer.length<(mHead+dataBuf.length)){
			int oneCopyLength = mBuffer.length-mHead;
			int twoCopyLength = dataBuf.length-oneCopyLength;
			System.arraycopy(mBuffer,mHead,dataBuf,0,oneCopyLength);
			System.arraycopy(mBuffer,0,dataBuf,oneCopyLength,twoCopyLength);
			mHead = twoCopyLength;
		}else{
			System.arraycopy(mBuffer,mHead,dataBuf,0,dataBuf.length);
			mHead = (mHead+dataBuf.length)%mBuffer.length;
		}
		mDataLength -= dataBuf.length;
		result = true;
		
		return result;
	}
}
