/*
 * Falling block with a fuse: each tick it runs the falling physics, counts the fuse down, and once
 * the fuse reaches zero removes itself and explodes unless the low bit of its openness is set.
 */
package unnamed;

public class PrimedTnt extends FallingBlockEntity {

	private int fuseTicks;

	private float explosionPower;
	
	private int flashTicks = 0;
	
	private boolean flashing = false;

	public PrimedTnt(World level, Block blockType, float X, float Y, float Z, int fuse) {
		super(level, blockType, X, Y, Z);
		velY = 0.3F;
		this.fuseTicks = fuse;
		explosionPower = 5;
	}// end

	public PrimedTnt(World level) {
		super(level);
	}// end
	

	public final void tick() {

		super.tick();
		
		fuseTicks--;
		flashTicks--;
		
		if (flashTicks<=0) {
			// The flash interval shrinks with the remaining fuse: with 80 ticks left the next
			// toggle comes after 8 ticks, and below 10 ticks it is 0, so it toggles every tick.
			flashTicks = fuseTicks/10;
			flashing = !flashing;
			
			// Leaves are only checked on toggle ticks; finding them removes the TNT without an
			// explosion.
			if (LeafBlock.hasNearbyLeaves(level, (int)x+1, (int)y+1, (int)z+1)) {
				remove();
                return;
				
			}//endif
			
		}//endif
		
		if (fuseTicks<=0) {
			remove();
			
			if ((getOpenness() & 0x01) == 0) level.explode(x+1, y+1, z+1, explosionPower);
			
		}//endif

		
			

			
	}//end

	public final void saveState(CompoundTag tag) {
		super.saveState(tag);
		tag.putInt("tm", fuseTicks);
		tag.putInt("tk", flashTicks);
		tag.putFloat("fr", explosionPower);
		tag.putBoolean("fl", flashing);

	}//end

	public final boolean loadState(CompoundTag tag) {
		super.loadState(tag);
		fuseTicks = tag.getInt("tm",0);
		flashTicks = tag.getInt("tk",0);
		explosionPower = tag.getFloat("fr",0.0F);
		flashing = tag.getBoolean("fl",false);
		
		return true;
	}//end

}// end PrimedTnt
