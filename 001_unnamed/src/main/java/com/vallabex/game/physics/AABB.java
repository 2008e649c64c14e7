/*
 * Axis-aligned box whose x0, y0, z0 act as the lower corner and x1, y1, z1 as the upper. It offers
 * an overlap test, in-place moves, enlarged copies, and two ray tests that clip the ray against
 * the box one axis at a time.
 */
package com.vallabex.game.physics;

import unnamed.Ray;

public class AABB
{

	public float x0, y0, z0, x1, y1, z1;
	// Should this AABB be picked?
	boolean pickable = true;

	public AABB(float x0, float y0, float z0, float x1, float y1, float z1)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
	}
	
	public AABB(float x0, float y0, float z0, float x1, float y1, float z1, boolean pickable)
	{
		this(x0,y0,z0,x1,y1,z1);
		this.pickable = pickable;
	}

	public boolean collides(AABB aabb)
	{
		// Inclusive on every axis, so boxes that only touch count as colliding: x ranges 0..1 and
		// 1..2 pass because 1 >= 1.
		return x1 >= aabb.x0 && aabb.x1 >= x0 && y1 >= aabb.y0 && aabb.y1 >= y0 && z1 >= aabb.z0 && aabb.z1 >= z0;
	}

	public void moveTo(float x0, float y0, float z0)
	{
		// Each upper bound is rebuilt from the old extent before the lower bound is overwritten.
		// Example: x 2..5 moved to 10 gives 10..13.
		x1 = x0 + (x1 - this.x0);
		y1 = y0 + (y1 - this.y0);
		z1 = z0 + (z1 - this.z0);
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
	}

	public AABB grow(float margin)
	{
		// A negative margin shrinks the copy instead.
		return new AABB(x0 - margin, y0 - margin, z0 - margin, x1 + margin, y1 + margin, z1 + margin);
	}

	public float timeToIntersect(Ray ray) // slab test; returns the exit time, or infinity when there is no hit
	{
		// A zero direction component gives infinite slab times under float division, so the ray
		// can still pass that axis.
		float txmin = (x0 - ray.x) / ray.xd;
		float txmax = (x1 - ray.x) / ray.xd;
		// A negative direction swaps entry and exit, so the smaller time must come first.
		if (txmin > txmax)
		{
			float tmp = txmin;
			txmin=txmax;
			txmax=tmp;
		}
		float tymin = (y0 - ray.y) / ray.yd;
		float tymax = (y1 - ray.y) / ray.yd;
		if (tymin > tymax)
		{
			float tmp = tymin;
			tymin=tymax;
			tymax=tmp;
		}
		
		// The x and y intervals do not overlap, so the ray misses.
		if((txmin > tymax) || (tymin > txmax))
			return Float.POSITIVE_INFINITY;
		
		// Keep the latest entry and earliest exit, narrowing the interval to the part inside both
		// slabs.
		if(tymin > txmin)
			txmin=tymin;
		if(tymax < txmax)
			txmax=tymax;
		
		float tzmin = (z0 - ray.z) / ray.zd;
		float tzmax = (z1 - ray.z) / ray.zd;
		if (tzmin>tzmax)
		{
			float tmp = tzmin;
			tzmin=tzmax;
			tzmax=tmp;
		}
		
		if((txmin > tzmax) || (tzmin > txmax))
			return Float.POSITIVE_INFINITY;
		
		if(tzmin > txmin)
			txmin=tzmin;
		if(tzmax < txmax)
			txmax=tzmax;
		
		// A negative entry time, which includes a ray starting inside the box, counts as no hit.
		if(txmax < 0 || txmin < 0)
			return Float.POSITIVE_INFINITY;
		return txmax;
	}
	
	public int getHitAxis(Ray ray) // slab test; returns a bitmask of the axis that was hit first, or 0 when there is no hit
	{
		float txmin = (x0 - ray.x) / ray.xd;
		float txmax = (x1 - ray.x) / ray.xd;
		if (txmin > txmax)
		{
			float tmp = txmin;
			txmin=txmax;
			txmax=tmp;
		}
		float tymin = (y0 - ray.y) / ray.yd;
		float tymax = (y1 - ray.y) / ray.yd;
		if (tymin > tymax)
		{
			float tmp = tymin;
			tymin=tymax;
			tymax=tmp;
		}
		
		if((txmin > tymax) || (tymin > txmax))
			return 0;
		
		if(tymin > txmin)
			txmin=tymin;
		if(tymax < txmax)
			txmax=tymax;
		
		float tzmin = (z0 - ray.z) / ray.zd;
		float tzmax = (z1 - ray.z) / ray.zd;
		if (tzmin>tzmax)
		{
			float tmp = tzmin;
			tzmin=tzmax;
			tzmax=tmp;
		}
		
		if((txmin > tzmax) || (tzmin > txmax))
			return 0;
		
		if(tzmin > txmin)
			txmin=tzmin;
		if(tzmax < txmax)
			txmax=tzmax;
		
		if(txmax < 0 || txmin < 0)
			return 0;
		// The entry time equals the slab that was entered last; ties resolve to Z, then Y, then X.
		if(txmin == tzmin)
			return 0x30; // 0b110000, Z
		if(txmin == tymin)
			return 0x3; // 0b000011, Y
		return 0xC; // 0b001100, X
	}

	/**
	 * Returns a new AABB grown by the given amounts on each axis.
	 * This AABB is left unchanged.
	 */
	public AABB grow(float dx, float dy, float dz)
	{
		return new AABB(x0 - dx, y0 - dy, z0 - dz, x1 + dx, y1 + dy, z1 + dz);
	}

	public AABB moveRet(float i, float j, float k)
	{
		// This moves this box itself and returns it, unlike grow, which returns a copy.
		moveTo(i, j, k);
		return this;
	}
}
