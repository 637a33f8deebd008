/*
 * Hero keeps a character's level, experience, HP, MP, rage, seven equipment slots and eight
 * per-stat base and growth values. Each stat is derived on demand as base plus (level minus 1)
 * times growth, plus equipment bonuses, and is floored at zero. Maximum HP and MP come from stats
 * 0 and 1, and equipping or unequipping clamps the current values to them. Save and load use the
 * same fixed field order, so a change to one must be mirrored in the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A character with level, stats and equipment.
 */

public final class Hero extends Npc {

	/**
	 * Coefficients a, b and c of the experience curve a*L*L + b*L + c, shared by all heroes; they
	 * must be filled before computeExpRequired is used.
	 */
	public static int[] levelCurve = new int[3];

	public String scriptKey;

	public byte[] specialLevels;
	public byte[] spellLevels;

	/**
	 * Indexed by slot number in equip, unequip and getStatWith, and written in this order by save.
	 */
	public Equipment[] equipment = new Equipment[7];
	/**
	 * Indexed by the stat byte passed to getStat; added once per level above 1.
	 */
	public short[] statGrowth = new short[8];
	public short[] baseStats = new short[8];

	private int currentHp;
	private int currentMp;
	private int experience;
	private int rage;
	private int charge;

	private byte level;
	private boolean female;

	private String name;
	private String[] tags;

	private Actor actor;

	private short attackSprite;
	private short defenseSprite;
	private short startPosition;

	public Hero(String scriptKey, String name, UnitType graphicsTemplate, boolean female, byte level, int experience, short attackSprite, short defenseSprite, short startPosition) {
		super(graphicsTemplate);

		this.scriptKey = scriptKey;
		this.name = name;
		this.female = female;
		this.level = level;
		this.experience = experience;

		// Only the first piece id of each sprite resource is kept.
		this.attackSprite = SpriteSheet.getInstance().getPieceIds(attackSprite)[0];
		this.defenseSprite = SpriteSheet.getInstance().getPieceIds(defenseSprite)[0];

		this.startPosition = startPosition;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Writes HP and MP as shorts, rage and level as bytes and experience as an int, so HP and MP
	 * are narrowed to 16 bits and rage and level to 8 bits. Each slot then gets a presence flag
	 * followed by its equipment index when the slot is filled. The eight base stats follow, and
	 * finally the inactive flag.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeShort(this.currentHp);
		out.writeShort(this.currentMp);
		out.writeByte(this.rage);
		out.writeByte(this.level);
		out.writeInt(this.experience);

		for (int i = 0; i < this.equipment.length; i++) {
			if (this.equipment[i] != null) {
				out.writeBoolean(true);
				out.writeShort(GameData2.getInstance().indexOf(this.equipment[i]));
			}
			else {
				out.writeBoolean(false);
			}
		}

		for (int i = 0; i < this.baseStats.length; i++) {
			out.writeShort(this.baseStats[i]);
		}

		out.writeBoolean(EventManager.getInstance().isInactive(this));
	}

	public final void load(DataInputStream in) throws IOException {
		this.currentHp = in.readShort();
		this.currentMp = in.readShort();
		this.rage = in.readByte();
		this.level = in.readByte();
		this.experience = in.readInt();

		for (int i = 0; i < this.equipment.length; i++) {
			if (in.readBoolean()) {
				this.equipment[i] = GameData2.getInstance().getEquipmentDef(in.readShort());
			}
			else {
				this.equipment[i] = null;
			}
		}

		for (int i = 0; i < this.baseStats.length; i++) {
			this.baseStats[i] = in.readShort();
		}

		// The listener is only added when the flag is true; a false flag leaves current
		// registrations as they are.
		if (in.readBoolean()) {
			EventManager.getInstance().addListener(this);
		}
	}
	
	/**
	 * Quadratic in level: with levelCurve {10, 20, 30} and level 3 the result is 90 + 60 + 30 =
	 * 180.
	 */
	public final int computeExpRequired() {
		return this.level * this.level * levelCurve[0] + levelCurve[1] * this.level + levelCurve[2];
	}

	public final String[] getTags() {
		return this.tags;
	}

	public final void setTags(String[] tags) {
		this.tags = tags;
	}

	public final Actor getActor() {
		return this.actor;
	}

	public final void setActor(Actor actor) {
		this.actor = actor;

		if (actor != null) {
			actor.setRightSprite(this.startPosition);
		}
	}

	public final short getAttackSprite() {
		return this.attackSprite;
	}

	public final short getDefenseSprite() {
		return this.defenseSprite;
	}

	public final int getExperience() {
		return this.experience;
	}

	public final void setExperience(int experience) {
		this.experience = experience;
	}

	public final byte getLevel() {
		return this.level;
	}

	public final void setLevel(byte level) {
		this.level = level;
	}

	public final Equipment[] getEquipment() {
		
		return this.equipment;
	}

	/**
	 * Each equipment bonus receives the unequipped value aux, not the running total, so the
	 * bonuses do not compound. Example: base 5, growth 2, level 4 gives aux 5 + 3*2 = 11. The zero
	 * floor applies only when equipped is true.
	 */
	public final int getStat(byte stat, boolean equipped) {
		int aux = this.baseStats[stat] + (this.level - 1) * this.statGrowth[stat];
		int ret = aux;

		if (equipped) {
			for (int i = 0; i < this.equipment.length; i++) {
				if (this.equipment[i] != null) {
					ret += this.equipment[i].getStatBonus(stat, aux);
				}
			}
			
			if (ret < 0) {
				ret = 0;
			}

			return ret;
		}

		return aux;
	}

	/**
	 * Previews a stat as if candidate were in the given slot; a null candidate counts that slot as
	 * empty. The result is always floored at zero.
	 */
	public final int getStatWith(byte stat, byte slot, Equipment candidate) {
		int aux = this.baseStats[stat] + (this.level - 1) * this.statGrowth[stat];
		int ret = aux;

		for (int i = 0; i < this.equipment.length; i++) {
			if (i == slot) {
				if (candidate != null) {
					ret += candidate.getStatBonus(stat, aux);
				}
 			}
			else {
				if (this.equipment[i] != null) {
					ret += this.equipment[i].getStatBonus(stat, aux);
				}
			}
		}

		if (ret < 0) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Overwrites whatever the slot held, then takes one item from the inventory slot. Current HP
	 * and MP are clamped because the new item may lower the maximums.
	 */
	public final void equip(int slot, InventorySlot s) {
		this.equipment[slot] = s.getItem();
		Inventory.getInstance().reduceSlot(s, 1);

		if (this.currentHp > getMaxHp()) {
			this.currentHp = getMaxHp();
		}

		if (this.currentMp > getMaxMp()) {
			this.currentMp = getMaxMp();
		}
	}

	/**
	 * Returns the item to the inventory as a new slot with a count of 1 before clearing the slot,
	 * then clamps HP and MP to the possibly lower maximums.
	 */
	public final void unequip(int slot) {
		Inventory.getInstance().addSlot(new InventorySlot(this.equipment[slot], 1));
		this.equipment[slot] = null;

		if (this.currentHp > getMaxHp()) {
			this.currentHp = getMaxHp();
		}

		if (this.currentMp > getMaxMp()) {
			this.currentMp = getMaxMp();
		}
	}

	public final int getCurrentHp() {
		return this.currentHp;
	}

	public final void setCurrentHp(int hp) {
		this.currentHp = hp;
	}

	public final int getCurrentMp() {
		return this.currentMp;
	}

	public final void setCurrentMp(int mp) {
		this.currentMp = mp;
	}

	public final int getMaxHp() {
		// Stat 0 with equipment, times 10: a stat of 11 gives 110.
		return getStat((byte) 0, true) * 10;
	}

	public final int getMaxMp() {
		// Stat 1 with equipment, times 5: a stat of 11 gives 55.
		return getStat((byte) 1, true) * 5;
	}

	public final boolean isFemale() {
		return this.female;
	}

	public final int getRage() {
		return this.rage;
	}

	public final void setRage(int rage) {
		this.rage = rage;
	}

	public final int getCharge() {
		return this.charge;
	}

	public final void setCharge(int charge) {
		this.charge = charge;
	}
}
