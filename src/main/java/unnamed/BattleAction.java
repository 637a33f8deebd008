/*
 * Battle actions decoded from a bit stream: read takes a type byte, consumes the field layout for
 * that type and builds the matching subclass. Callers then give the action its owner group, its
 * acting actor and either one target or an array of targets, call execute, and poll isDone until
 * it reports true. DamageAction shows this order, since its execute reads target, owner and
 * whichever of singleTarget or targets hasSingleTarget selects. copy gives each subclass a fresh
 * instance built from its decoded parameters.
 */
package unnamed;

public abstract class BattleAction {

    /**
     * Acting actor, set by setTarget; in DamageAction its stats give the attack value and it
     * receives the percentage HP or MP return.
     */
    protected Actor target;
    protected Actor singleTarget;
    /**
     * Group of affected actors, used while hasSingleTarget is false; DamageAction skips null
     * entries.
     */
    protected Actor[] targets;
    /**
     * Chooses between singleTarget and targets; setSingleTarget and setTargets each overwrite it,
     * so whichever of them ran last decides.
     */
    protected boolean hasSingleTarget;
    /**
     * Group whose damage scaling (buff id and percent) DamageAction applies.
     */
    protected ItemGroup owner;

    // display names of the action types, indexed by type id
    static {
        String[] typeNames = {"行动", "变身", "施放", "生成特效",
                "时间轴停止", "移动事件", "注销", "吟唱",
                "召唤", "伤害", "附加状态", "打断",
                "设置行动量", "增强", "削弱", "回复"};
    }

    public final void setOwner(ItemGroup group) {
        this.owner = group;
    }

    public final void setTarget(Actor actor) {
        this.target = actor;
    }


    public final void setSingleTarget(Actor actor) {
        this.singleTarget = actor;
        this.hasSingleTarget = true;
    }

    public final void setTargets(Actor[] actors) {
        this.targets = actors;
        this.hasSingleTarget = false;
    }

    /**
     * Fields must be read in the exact order the stream holds them, because each branch consumes
     * its own layout with no length prefix. A first byte matching no type id leaves action null,
     * and null is returned.
     */
    public static BattleAction read(BitReader reader) {
        byte b = reader.readByte();
        BattleAction action = null;
        if (b == TYPE_ACTION) {
            String soundA = null;
            if (reader.readBoolean()) {
                soundA = reader.readString();
            }
            // The signed 12-bit cooldown and the group flag are always present; the next flag
            // decides whether an object id and a particle-group list follow.
            short cooldown = reader.readSigned12();
            boolean adoptGroup = reader.readBoolean();
            if (reader.readBoolean()) {
                short object1 = reader.readSigned12();
                byte targetGroup = reader.readByte();
                // The count byte sizes the array; a negative count makes the array allocation
                // throw NegativeArraySizeException.
                byte[] targetParticleGroups = new byte[targetGroup];
                for (int i = 0; i < targetParticleGroups.length; i++) {
                    targetParticleGroups[i] = reader.readByte();
                }
                action = new ItemEffect(soundA, cooldown, object1, targetParticleGroups, adoptGroup);
            } else {
                action = new ItemEffect(soundA, cooldown, adoptGroup);
            }
        } else if (b == TYPE_TRANSFORM) {
            String charf = reader.readString();
            // The actor is loaded while parsing, between reading the name and reading the flag
            // that follows it in the stream.
            Actor actor = BattleController.getInstance().loadActor(charf);
            action = new TargetFlagCommand(reader.readBoolean(), actor);
        } else if (b == TYPE_CAST) {
            String string = null;
            if (reader.readBoolean()) {
                string = reader.readString();
            }
            action = new ResourceLoader(string);
        } else if (b == TYPE_SPAWN) {
            // Spawn has three layouts: a character-name form when the first flag is set; otherwise
            // two more flags pick between the two particle-group forms; if the second flag is
            // clear, the short object-id form is used.
            if (reader.readBoolean()) {
                String chara = reader.readString();
                short objs = reader.readSigned12();
                boolean adoptGroup = reader.readBoolean();
                byte targetGroup = reader.readByte();
                action = new AttackEffect(chara, objs, adoptGroup, targetGroup);
            } else if (reader.readBoolean()) {
                if (reader.readBoolean()) {
                    short sid = reader.readSigned12();
                    short effectType = reader.readSigned12();
                    short object1 = reader.readSigned12();
                    boolean removedEffect = reader.readBoolean();
                    short removedParticleTypes = reader.readSigned12();
                    byte targetGroup = reader.readByte();
                    byte[] targetParticleGroups = new byte[targetGroup];
                    for (int i = 0; i < targetParticleGroups.length; i++) {
                        targetParticleGroups[i] = reader.readByte();
                    }
                    action = new AttackEffect(sid, effectType, object1, removedEffect, removedParticleTypes, targetParticleGroups);
                } else {
                    short objs = reader.readSigned12();
                    boolean removedEffect = reader.readBoolean();
                    short removedParticleTypes = reader.readSigned12();
                    byte targetGroup = reader.readByte();
                    byte[] targetParticleGroups = new byte[targetGroup];
                    for (int i = 0; i < targetParticleGroups.length; i++) {
                        targetParticleGroups[i] = reader.readByte();
                    }
                    // The trailing byte exists only in this layout and is passed as the last
                    // constructor argument.
                    byte modifiedParticleTypes = reader.readByte();
                    action = new AttackEffect(objs, removedEffect, removedParticleTypes, targetParticleGroups, modifiedParticleTypes);
                }
            } else {
                short objs = reader.readSigned12();
                boolean adoptGroup = reader.readBoolean();
                byte targetGroup = reader.readByte();
                action = new AttackEffect(objs, adoptGroup, targetGroup);
            }
        } else if (b == TYPE_TIMELINE_STOP) {
            // Timeline stop carries no payload beyond its type byte.
            action = new BackCommand();
        } else if (b == TYPE_MOVE) {
            String string = null;
            if (reader.readBoolean()) {
                string = reader.readString();
            }
            // A single byte holds the frame count, so values above 127 read as negative.
            byte frames = reader.readByte();
            action = new UnitCommand(string, frames);
        } else if (b == TYPE_CANCEL) {
            String string = null;
            if (reader.readBoolean()) {
                string = reader.readString();
            }
            action = new ItemRef(string);
        } else if (b == TYPE_CHANT) {
            String string = null;
            if (reader.readBoolean()) {
                string = reader.readString();
            }
            short step = reader.readSigned12();
            action = new SetStatCommand(string, step);
        } else if (b == TYPE_SUMMON) {
            String chara = reader.readString();
            Actor actor = BattleController.getInstance().loadActor(chara);
            // Sprites are loaded here, during parsing, rather than when the action executes.
            actor.preloadSprites();
            action = new CompletionCheck(actor);
        } else if (b == TYPE_DAMAGE) {
            boolean physical = reader.readBoolean();
            // Attack is read as a full short, unlike the 12-bit fields used elsewhere.
            short attack = reader.readShort();
            // A set flag adds the HP-or-MP choice and a percentage, giving the variant that
            // returns part of the damage to the actor.
            if (reader.readBoolean()) {
                boolean hp = reader.readBoolean();
                byte percentage = reader.readByte();
                action = new DamageAction(physical, attack, hp, percentage);
            } else {
                action = new DamageAction(physical, attack);
            }
        } else if (b == TYPE_BUFF) {
            byte buff = reader.readByte();
            byte particetype = reader.readByte();
            action = new BuffAction(buff, particetype);
        } else if (b == TYPE_INTERRUPT) {
            byte event = reader.readByte();
            // The separation byte is present only when the event is not AffectCommand.MODE_DAMAGE.
            if (event != AffectCommand.MODE_DAMAGE) {
                byte separation = reader.readByte();
                action = new AffectCommand(event, separation);
            } else {
                action = new AffectCommand(event);
            }
        } else if (b == TYPE_SET_ACTION_POINTS) {
            boolean add = reader.readBoolean();
            byte actionPoints = reader.readByte();
            action = new ItemAction(add, actionPoints);
        } else if (b == TYPE_BOOST) {
            byte type = reader.readByte();
            byte particetype = reader.readByte();
            // A set flag means no value follows; a clear flag is followed by a 12-bit value for
            // the three-argument constructor.
            if (reader.readBoolean()) {
                action = new PercentBuff(type, particetype);
            } else {
                action = new PercentBuff(type, particetype, reader.readSigned12());
            }
        } else if (b == TYPE_WEAKEN) {
            byte particetype = reader.readByte();
            byte mode = reader.readByte();
            // Same rule as boost: a value follows only when the flag is clear.
            if (reader.readBoolean()) {
                action = new StatBuff(particetype, mode);
            } else {
                action = new StatBuff(particetype, mode, reader.readSigned12());
            }
        } else if (b == TYPE_HEAL) {
            if (reader.readBoolean()) {
                boolean targetEnemies = reader.readBoolean();
                boolean affectHp = reader.readBoolean();
                short min = reader.readSigned12();
                short max = reader.readSigned12();
                action = new StatModifier(targetEnemies, affectHp, min, max);
            } else {
                byte chancePercent = reader.readByte();
                // The stream holds one boolean per entry of Skill.readyFlags, so the encoded
                // length depends on that array's length.
                boolean[] activeSkillIndices = new boolean[Skill.readyFlags.length];
                for (int i = 0; i < activeSkillIndices.length; i++) {
                    activeSkillIndices[i] = reader.readBoolean();
                }
                action = new StatModifier(chancePercent, activeSkillIndices);
            }
        }
        return action;
    }

    public abstract void execute();

    public abstract boolean isDone();

    public abstract BattleAction copy();
    /**
     * Type ids written as the first byte of each encoded action, checked by read in this order.
     */
    private static byte
            TYPE_ACTION = 0,
            TYPE_TRANSFORM = 1,
            TYPE_CAST = 2,
            TYPE_SPAWN = 3,
            TYPE_TIMELINE_STOP = 4,
            TYPE_MOVE = 5,
            TYPE_CANCEL = 6,
            TYPE_CHANT = 7,
            TYPE_SUMMON = 8,
            TYPE_DAMAGE = 9,
            TYPE_BUFF = 10,
            TYPE_INTERRUPT = 11,
            TYPE_SET_ACTION_POINTS = 12,
            TYPE_BOOST = 13,
            TYPE_WEAKEN = 14,
            TYPE_HEAL = 15;
}
