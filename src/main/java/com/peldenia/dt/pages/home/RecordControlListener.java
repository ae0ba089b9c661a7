/*
 * Contract for recording audio to a file path, cancelling or deleting that recording, and playing
 * a file back.
 */
package com.peldenia.dt.pages.home;

public interface RecordControlListener {

	/**
	 * 开始录音
	 */
	public void startRecord(String recorderPath);

	/**
	 * 取消录音
	 */
	public void cancelRecord();

	/**
	 * 停止录音
	 */
	public void stopRecord();

	/**
	 * 删除录音文件
	 */
	public void deleteRecord(String recorderPath);

	/**
	 * 播放录音
	 */
	public void startPlay(String recorderPath);

	/**
	 * 停止播放
	 */
	public void stopPlay();

}
