/*
 * Models one star that falls down its column and fades; move steps it each frame, and reset
 * returns it to the top with a random speed and a random index into SizeVar.
 */
package com.brirovel.shinningstarstree;

import java.util.Random;

public class Star
{
	static public float[] SpeedVar = {0.3f,0.3f,0.3f,0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,0.6f,1};
	static public float[] SizeVar = {0.2f,0.3f, 0.4f,0.5f, 0.52f};
	static public int BASE = 800;
	static public int MAX_SIZE = 50;
	static public int MAX_ALPHA = 200;
	static public int MAX_VELOCITY = 6;
	public float Velocity = MAX_VELOCITY;
	public int width=0;
	public int balpha = MAX_ALPHA;
	public float x;
	public float y;
	public float velocity;
	public int alpha = MAX_ALPHA;
	public int size;
	public boolean isSP=false;
	public Random r =null;
	public Star(float sx, float sy, Random rnd, int w){
		x=sx;y=sy;r=rnd;
		width = w;
		// Speed scales with screen width: 6*1600/800 gives 12 per step.
		Velocity = (float)MAX_VELOCITY*width/BASE;
		reset();
	}
	public void reset(){
		y=0;
		balpha = alpha = MAX_ALPHA;
		velocity = Velocity*(0.15f+r.nextFloat());
		size = r.nextInt(SizeVar.length);
		isSP = false;
	}
	
	public void move(){
		y+=velocity;
		// Fade rate grows with speed; once balpha drops below 1 the star restarts.
		balpha-=(int)(velocity/2);
		// flash at full alpha on every other 16-pixel band
		if (((int)y & 0x10)==0x10)
			alpha = MAX_ALPHA;
		else
			alpha = balpha;
		if (balpha<1)
			reset();
	}
}
