/*
 * An actor with no setup that never counts as active. On each tick, while its animation frame is
 * one of 68 to 75, it sets flag 16 when the player's position is inside its hit box and clears it
 * otherwise. Other frames do nothing.
 */
package game;

public final class Turret extends Actor
{
    public Turret()
    {
    }

    @Override
    public final void init()
    {
    }

    @Override
    public final boolean updateState()
    {
        // When register returns true the tick ends with false and the flag is left unchanged.
        if(register())
            return false;
        switch(attributes[ATTR_ANIM_FRAME])
        {
        default:
            break;

        case 68: // 'D'
        case 69: // 'E'
        case 70: // 'F'
        case 71: // 'G'
        case 72: // 'H'
        case 73: // 'I'
        case 74: // 'J'
        case 75: // 'K'
            final short box[] = getHitBox();
            final Actor player = CGame.player;
            if(player != null ? MathUtil.inRect(player.attributes[ATTR_X], player.attributes[ATTR_Y], box[0], box[1], box[2], box[3]) : false)
                setFlags(16);
            else
                clearFlags(16);
            break;
        }
        return true;
    }

    @Override
    public final void onStateChanged()
    {
    }

    @Override
    public final boolean isActive()
    {
        // Always false, so checks such as EnemyActor2.tryAttack never hit it.
        return false;
    }
}
