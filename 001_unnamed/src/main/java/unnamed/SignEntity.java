/*
 * Falling sign entity that shows one of four fixed five-line texts, picked at random unless saved
 * text is loaded. Each tick applies gravity and damping, and removes the entity when it falls
 * below -512 or, checked every 8th tick, has leaves nearby. Its lines are saved to and restored
 * from a "text" list tag.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Random;

public class SignEntity extends Entity
{

    private float moveSpeed;
    private String lines[];

    private static String signTexts[][] = (
        new String[][] {
            {
                "~@~@~@~@~@~@~", "This is a sign!", "(From God!?!?!)", "", "~@~@~@~@~@~@~"
            }, {
                "=~=~=~=~=~=~=", "Hello world!", "...You cruel bastard", "I\'m onto you", "=~=~=~=~=~=~="
            }, {
                "=~=~=~=~=~=~=", "Oh what", "Where\'d this", "come from!", "=~=~=~=~=~=~="
            }, {
                "~@~@~@~@~@~@~", "You pressed", "wait what the fuck-", "didn\'t you?", "~@~@~@~@~@~@~"
            }
        });

    public SignEntity(World level)
    {
        this(level, signTexts[new Random().nextInt(signTexts.length)]);
    }
    
    private SignEntity(World level, String[] text)
    {
        super(level);
        height = 1.8F;
        depth = 0.2F;
        width = 0.2F;

        // The box is built from the position the Entity constructor set; pitch is a random 0 to
        // 359.
        boundingBox = new AABB(x, y, z, x + width, y + height, z + depth);
        pitch = random.nextInt(360);
        lines = text;
    }

    @Override
    public final void remove()
    {
        super.remove();
    }

    @Override
    public final void tick()
    {
        super.tick();

        // && binds before ||, so the leaf check runs only on every 8th tick while the depth check
        // runs on each tick.
        if(y < -512 || VallaBexServer.getTickCount() % 8L == 0L && LeafBlock.hasNearbyLeaves(level, (int)x, (int)y, (int)z))
        {
            super.remove();
        }
        
        if(onGround)
        {
            velY = 0.0F;
            velZ = 0.0F;
            velX = 0.0F;
        } else
        {
            velX /= 1.2D;
            velZ /= 1.2D;
        }
        velY -= 0.08F;
        if(velY < -1.5F)
        {
            velY = -1.5F;
        }
        
        // moveSpeed shrinks tenfold each tick and eightfold more on the ground, so a speed of 1.0
        // contributes 0.1 in the air and 0.0125 when grounded.
        moveSpeed *= 0.1F;
        if(onGround)
        {
            moveSpeed /= 8F;
        }
        
        velX += (float)(TrigTables.sin(-pitch) * moveSpeed);
        velZ += (float)((double)(-TrigTables.cos(-pitch)) * moveSpeed);
        move(velX, velY, velZ);
    }

    @Override
    public final void saveState(CompoundTag tag)
    {
        super.saveState(tag);
        ListTag list = new ListTag();
        for(String s : lines)
        {
            list.add(new StringTag(s));
        }

        tag.put("text", list);
    }

    @Override
    public final boolean loadState(CompoundTag tag)
    {
        super.loadState(tag);
        Tag text = tag.get("text");
        ListTag listtag = text instanceof ListTag ? (ListTag)text : null;
        // Only a non-empty list whose first value is a String replaces the text; otherwise the
        // current lines stay. The copy stops at 5, leaving missing lines null, and a later
        // non-String value throws ArrayStoreException because the array is really a String[].
        if(listtag != null && listtag.count() > 0 && ((Tag)((ArrayList) listtag.value).get(0)).value instanceof String)
        {
            lines = new String[5];
            Object values[] = lines;
            for(int i = 0; i < values.length && i < listtag.count(); i++)
            {
                values[i] = ((Tag)((ArrayList) listtag.value).get(i)).value;
            }
        }
        return true;
    }
}
