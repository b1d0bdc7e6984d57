/*
 * Stand-in for the measuring library's callback interface, which can't be had here: the members
 * that the app's screens implement.
 */
package com.chongchong.cardioface;

public interface MeasureCallback
{
	void addScore(int score);

	void syncResult(int push, int age, int breathRate, int stress, String data);

	void syncResult(int bar, int compress, String data);
}
