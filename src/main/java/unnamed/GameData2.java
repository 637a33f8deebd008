/*
 * Reads a packed bit stream of static game definitions into arrays held by one shared instance,
 * and saves and restores the player's flags and per-object state. load() runs first and reads, in
 * a fixed order, the text table, item, equipment and unit-type definitions, heroes, in-game object
 * slots, the link table and the event handler; later sections index into earlier arrays. Plain
 * in-game objects are built lazily by getOrCreateObject and torn down by releaseObject, which
 * keeps their animation index in savedStates so saveState can write one byte per slot whether or
 * not the object is live. Each load/save pair reads fields in the order its partner writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import event.GameEvent;

/** Holds the game's static data together with the system flags
  * and other data that does not fit into the other singleton classes.
  */
public final class GameData2
{    
    /**
     * Created when the class loads, so getInstance never returns null; reset clears definitions
     * but keeps this same instance.
     */
    private static GameData2 instance = new GameData2();
    
	
	private EquipmentItem[] entityDefs;
	private Equipment[] equipmentDefs;
	private UnitType[] unitTypes;
	private Npc[] objects;
	private Hero[] specialObjects;
	private boolean loaded = false;
	/**
	 * Filled by load from fixed-point strings parsed by FixedMath; being static, they are read
	 * without going through the instance.
	 */
	public static int luckScale, attackScale, defenseScale;
	/**
	 * Per object slot, the index into unitTypes used when getOrCreateObject builds a plain Npc; it
	 * stays 0 for slots bound to a hero.
	 */
	private byte[] typeIndexes;
	/**
	 * Per object slot, the length of the ScheduledAction array given to that slot's object.
	 */
	private byte[] slotSizes;
	/**
	 * Per object slot, the last animation index, kept while the slot's object is released and
	 * null.
	 */
	private byte[] savedStates;
    /**
     * strings, maxValues, minValues and defaultValues are parallel arrays of one length, one entry
     * per text record read by load.
     */
    private String[] strings;
    private int[] maxValues;
    private int[] minValues;
    private int[] defaultValues;
	
	private boolean newGame = false;
	private boolean tutorialShown = false;
	private boolean soundEnabled = false;
	private boolean vibrationEnabled = false;
	private boolean pauseEnabled = false;
	private boolean hardMode = false;
	/**
	 * Only read through getStartingLives; no method here changes it.
	 */
	private int startingLives = 20;
	
    private SkillGroup linkTable;
	private boolean completed = false;
	  
    private boolean musicEnabled = true;
    
    private GameEvent eventHandler;

    /** Returns the shared instance. 
	  */
    public static GameData2 getInstance() {
        return instance;
    }
	
	/**
	 * Clears the definitions and loaded, but strings, the value tables, savedStates, the flags,
	 * linkTable and eventHandler keep their values, so getString still works while isLoaded
	 * returns false.
	 */
	public final void reset() {
		entityDefs = null;
		equipmentDefs = null;
		unitTypes = null;
        objects = null;
        specialObjects = null;
		loaded = false;
		typeIndexes = null;
		slotSizes = null;
	}
	
	/**
	 * Reads the seven booleans in the order saveFlags writes them; a set newGame flag resets
	 * EventManager only after all seven are read.
	 */
	public final void loadFlags(DataInputStream in) throws IOException {
		newGame = in.readBoolean();
		tutorialShown = in.readBoolean();
		soundEnabled = in.readBoolean();
		vibrationEnabled = in.readBoolean();
		pauseEnabled = in.readBoolean();
		hardMode = in.readBoolean();
		completed = in.readBoolean();
		if( newGame )
			EventManager.getInstance().reset();
	}
	
	public final void saveFlags(DataOutputStream out) throws IOException {
		out.writeBoolean(newGame);
		out.writeBoolean(tutorialShown);
		out.writeBoolean(soundEnabled);
		out.writeBoolean(vibrationEnabled);
		out.writeBoolean(pauseEnabled);
		out.writeBoolean(hardMode);
		out.writeBoolean(completed);
	}
	
	/**
	 * Needs load first, since objects and specialObjects are null before it. writeByte keeps only
	 * the low 8 bits of the animation index.
	 */
	public final void saveState(DataOutputStream out) throws IOException {

		out.writeUTF(PromptText.title);
		out.writeShort(objects.length);
		for(int i=0; i<objects.length; i++) {
			if( objects[i] == null )
				out.writeByte(savedStates[i]);
			else
				out.writeByte(objects[i].getAnimationIndex());				
		}
		for(int i=0; i<specialObjects.length; i++) {
			specialObjects[i].save(out);
		}
	}
		
	/**
	 * Counterpart of saveState. The stored count may differ from objects.length: extra entries are
	 * read and dropped, and slots past the count keep their current state. A negative code also
	 * leaves the slot unchanged. Hero records are read for specialObjects.length heroes, so that
	 * length must match the one used when saving.
	 */
	public final void loadState(DataInputStream in) throws IOException {
		int i;
		
		PromptText.title = in.readUTF();
		int count = in.readShort();
		byte code;
		for(i=0; i< count; ++i) {
			// Each code is read even when ignored, so the stream stays aligned for the hero
			// records that follow.
			code = in.readByte();
			// entries beyond the known objects are skipped
			if( i < objects.length ) {
				if(code >= 0) {
					savedStates[i] = code;
					if( objects[i] != null ) {
						objects[i].setAnimationIndex(code);
					}
				}
			}
		}
		for(i=0; i<specialObjects.length; i++) {
			specialObjects[i].load(in);
		}
	}
	
	public final boolean isVibrationEnabled() {
		return vibrationEnabled;
	}
	
	public final void enableVibration() {
		vibrationEnabled = true;
	}
	
	public final void enablePause() {
		pauseEnabled = true;
	}
	
	public final boolean isPauseEnabled() {
		return pauseEnabled;
	}

	public final boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public final void enableSound() {
		soundEnabled = true;
	}
	
	public final boolean isTutorialShown() {
		return tutorialShown;
	}
	
	public final void markTutorialShown() {
		tutorialShown = true;
	}	
	
	public final boolean isNewGame() {
		return newGame;
	}
	
	/**
	 * Besides setting the flag, pauses EventManager; once saved by saveFlags, the flag makes the
	 * next loadFlags reset EventManager.
	 */
	public final void startNewGame() {
		newGame = true;
		EventManager.getInstance().pause();
	}

    /**
     * getString, getMinValue, getDefaultValue and getMaxValue share an index; anything outside 0
     * to count-1 throws ArrayIndexOutOfBoundsException.
     */
    public final String getString(int i) {
        return strings[i];
    }
    
    public final int getMinValue(int i) {
        return minValues[i];
    }
    
    public final int getDefaultValue(int i) {
        return defaultValues[i];
    }
    
	public final int getMaxValue(int i) {
        return maxValues[i];
	}
	
	/**
	 * These lookups compare by reference and return the first matching slot or -1; a hero placed
	 * in several object slots gives its first slot.
	 */
	public final int indexOf(Npc npc) {
		for(int i=0; i<objects.length; i++) {
			if( objects[i] == npc ) 
				return i;
		}
		return -1;
	}
	
	public final int indexOf(Equipment equipmentDef) {
		for(int i=0; i<equipmentDefs.length; i++) {
			if( equipmentDefs[i] == equipmentDef ) 
				return i;
		}
		return -1;
	}  
	
	public final int indexOf(EquipmentItem entityDef) {
		for(int i=0; i<entityDefs.length; i++) {
			if( entityDefs[i] == entityDef ) 
				return i;
		}
		return -1;
	}

	
	/**
	 * Hero-bound slots are set during load and never cleared, so only plain slots are built here.
	 * Example: slot 3 with typeIndexes 2, slotSizes 4 and savedStates 1 becomes an Npc of
	 * unitTypes[2] with four empty actions at animation index 1.
	 */
	public final Npc getOrCreateObject(int i) {
		if( objects[i] == null ) {
			objects[i] = new Npc(unitTypes[typeIndexes[i]]);
			objects[i].setAnimations(new ScheduledAction[slotSizes[i]]);
			objects[i].setAnimationIndex(savedStates[i]);
		}
		return objects[i];
	}
	
	/**
	 * Heroes are never released because their objects are the shared specialObjects entries. For
	 * any other npc found in a slot, its animation index is kept in savedStates, it is reset, and
	 * the slot is cleared so the next getOrCreateObject builds a new one; an npc in no slot is
	 * left untouched.
	 */
	public final void releaseObject(Npc npc) {
		if( !(npc instanceof Hero) ) {
			// the object may not be an in-game object, so the array has to be searched.
			for(int i=0; i<objects.length; i++) {
				if( objects[i] == npc ) {
					savedStates[i] = (byte)npc.getAnimationIndex();
					npc.reset();
					objects[i] = null;
					return;
				}
			}
		}
	}
	
	/**
	 * Returns the internal array itself, so changes to its elements change this instance's heroes.
	 */
	public final Hero[] getSpecialObjects() {
		return specialObjects;
	}
	
	public final EquipmentItem getEntityDef(int i) {
		return entityDefs[i];
	}
	
	public final Equipment getEquipmentDef(int i) {
		return equipmentDefs[i];
	}
	
	public final UnitType getUnitType(int i) {
		return unitTypes[i];
	}

	public final SkillGroup getLinkTable() {
		return linkTable;
	}
    
    
    public final GameEvent getEventHandler()
    {
        return eventHandler;
    }	
	
	public final boolean isCompleted() {
		return completed;
	}
    
    public final boolean isMusicEnabled() {
        return musicEnabled;
    }
    
    public final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }
	
	public final void markCompleted() {
		completed = true;
	}
	
	public final int getStartingLives() {
		return startingLives;
	}
	
	public final boolean isHardMode() {
		return hardMode;
	}
	
	public final void enableHardMode() {
		hardMode = true;
	}

    /** Returns true once load() has been called. 
      * Returns false otherwise.
	  */
    public final boolean isLoaded()
    {
        return loaded;
    }
	// End of isLoaded() method definition.

    /** Loads the game data from the given stream. 
	  */
    public final void load( InputStream java_inputStream ) {
		// Sets loaded before reading, so isLoaded is true even when reading fails. Any Throwable
		// closes the stream and is rethrown unchanged through sneakyThrow, so checked IOExceptions
		// escape without a throws clause. Heroes index unitTypes and equipmentDefs, object slots
		// index specialObjects, and the link table indexes both heroes and entityDefs, so each
		// section must follow those it refers to.
		int i, j, k, count;
		boolean flag, flag2, flag3, nullIcon;
		byte b, subType, npcType, npcId;
		short type, value, defense, magicResist;
		OptionItem boost;
		UnitType npcDef;
		boolean[] immunities;
		String name, description;
		String[] tags;
		int price;
		
        try
        {
            loaded = true;
            BitReader data = new BitReader(java_inputStream);
			// text entries with their three values
			b = data.readByte();
			// The count is a signed byte, so it holds at most 127 records.
			strings = new String[b];
			maxValues = new int[b];
			minValues = new int[b];
			defaultValues = new int[b];
			for(i=0; i<b; i++) {
				strings[i] = data.readString();
				maxValues[i] = data.readByte();
				minValues[i] = data.readByte();
				defaultValues[i] = data.readByte();
			}
            // entity definitions
            count = data.readSigned12();
			entityDefs = new EquipmentItem[count];
			for(i=0; i<count; i++) {
                name = data.readString();
                description = data.readString();
                type = data.readSigned12();
                b = data.readByte();
				boost = null; 
				// Only type byte 0 carries a boost. Subtype 0 reads three flags and two 12-bit
				// values into an AttributeBoost; subtype 1 reads one flag plus one boolean per
				// Skill.readyFlags entry into a FlagSet; any other subtype leaves boost null.
				if( b == 0 ) {
					subType = data.readByte();
					if( subType == 0 ) {
						flag = data.readBoolean();
						flag2 = data.readBoolean();
						flag3 = data.readBoolean();
						defense = data.readSigned12();
						magicResist = data.readSigned12();
						boost = new AttributeBoost(flag, flag2, flag3, defense, magicResist);
					} else
					if( subType == 1 ) {
						nullIcon = data.readBoolean();
						immunities = new boolean[Skill.readyFlags.length];
						for(j=0; j<immunities.length; j++) {
							immunities[j] = data.readBoolean();
						}
						boost = new FlagSet(nullIcon, immunities);
					}					
				}
                entityDefs[i] = new EquipmentItem(name, description, type, b, boost);
            }
			// equipment definitions
			type = data.readSigned12();

			// The equipment count is held in the reused type variable; each record is followed by
			// its own list of stat index, flag and 12-bit value triples.
			equipmentDefs = new Equipment[type];
			for(i=0; i<type; i++) {
				name = data.readString();
				description = data.readString();
				b = data.readByte();
				subType = data.readByte();
				price = data.readInt();
                equipmentDefs[i] = new Equipment(name, description, b, subType, price);
				// stats
				count = data.readByte();
				for(j=0; j<count; j++) {
					b = data.readByte();
					flag = data.readBoolean();
					value = data.readSigned12();
					equipmentDefs[i].setStat(b, flag, value);
				}
			}

            // unit types
            count = data.readByte();
			unitTypes = new UnitType[count];
			for(i=0; i<count; i++) {
				value = data.readByte();
                // Each attack has four optional weakness and power pairs, filled with -1 when
                // absent; its leading flag picks AdjacentAttack over WalkingMover.
                SpriteAnimation[] attacks = new SpriteAnimation[value];
				for(j=0; j<attacks.length; j++) {
					flag = data.readBoolean();
                    short[] attackWeakness = new short[4];
                    byte[] attackPower = new byte[4];
					for(k=0; k<4; k++) {
						if( data.readBoolean() ) {
							attackWeakness[k] = data.readSigned12();
							attackPower[k] = data.readByte();
						} else {
							attackWeakness[k] = -1;
							attackPower[k] = -1;
						}
					}
					if( flag ) {
						attacks[j] = new AdjacentAttack(
							attackWeakness, attackPower);
					} else {
						attacks[j] = new WalkingMover(
							attackWeakness, attackPower);
					}
				}
				// optional values, -1 when absent
				if( data.readBoolean() ) {
					b = data.readByte();
				} else b = -1;
				if( data.readBoolean() ) {
					subType = data.readByte();
				} else subType = -1;
				if( data.readBoolean() ) {
					npcType = data.readByte();
				} else npcType = -1;
                unitTypes[i] = new UnitType(attacks, b, subType, npcType);
			}

			// Reads one 12-bit value for each existing entry of the static Hero.levelCurve array.
			for(i=0; i<Hero.levelCurve.length; i++) {
				Hero.levelCurve[i] = data.readSigned12();
			}
			luckScale = FixedMath.parseFixed(data.readString());
			attackScale = FixedMath.parseFixed(data.readString());
			defenseScale = FixedMath.parseFixed(data.readString());
			// This fourth value is parsed only to move the reader past it.
			FixedMath.parseFixed(data.readString());
			
			// special objects
			count = data.readSigned12();
			specialObjects = new Hero[count];
			for(i=0; i<count; i++) {
				name = data.readString();
				description = data.readString();
				b = data.readByte();
				npcDef = unitTypes[b];
				// Java evaluates the arguments from left to right, so the reads happen in stream
				// order.
				specialObjects[i] = new Hero(name, description, npcDef, data.readBoolean(), data.readByte(), 
					data.readSigned12(), data.readSigned12(), data.readSigned12(), data.readSigned12());
				for(j=0; j<specialObjects[i].baseStats.length; j++) {
					specialObjects[i].baseStats[j] = data.readSigned12();
				}
				for(j=0; j<specialObjects[i].statGrowth.length; j++) {
					specialObjects[i].statGrowth[j] = data.readSigned12();
				}
				for(j=0; j<specialObjects[i].equipment.length; j++) {
					if( data.readBoolean() ) {
						value = data.readSigned12();
						// Each equipment slot is optional and holds an index into equipmentDefs,
						// which is already loaded.
						specialObjects[i].equipment[j] = equipmentDefs[value];
					}
				}
				if( data.readBoolean() ) {
					specialObjects[i].scriptKey = data.readString();
					specialObjects[i].spellLevels = new byte[data.readByte()];
					for(j=0; j<specialObjects[i].spellLevels.length; j++) {
						specialObjects[i].spellLevels[j] = data.readByte();
					}
					specialObjects[i].specialLevels = new byte[data.readByte()];
					for(j=0; j<specialObjects[i].specialLevels.length; j++) {
						specialObjects[i].specialLevels[j] = data.readByte();
					}
				}
				tags = new String[data.readByte()];
				for(j=0; j<tags.length; j++) {
					tags[j] = data.readString();
				} 
				// Set after baseStats and statGrowth are filled, so heroes start at full HP and
				// MP.
				specialObjects[i].setCurrentHp(specialObjects[i].getMaxHp());
				specialObjects[i].setCurrentMp(specialObjects[i].getMaxMp());
				specialObjects[i].setTags(tags);
			}

			// in-game objects
            type = data.readSigned12();
			objects = new Npc[type];
			typeIndexes = new byte[type];
			slotSizes = new byte[type];
			savedStates = new byte[type];
			for(i=0; i<type; i++) {
				// A slot either shares a hero object, so changes to the hero show in both arrays,
				// or stores a unit type index for lazy creation.
				if (data.readBoolean()) {
					objects[i] = specialObjects[data.readByte()];
				} else {
					typeIndexes[i] = data.readByte();					
				}
                slotSizes[i] = data.readByte();
				if( objects[i] != null )
					objects[i].setAnimations(new ScheduledAction[slotSizes[i]]);
			}

            // Load the link table
			count = data.readByte();
			Hero[] heroes = new Hero[count];
			EquipmentItem[][] skillLists = new EquipmentItem[count][];
			for(i=0; i<count; i++) {
				// Each link entry pairs one hero with a list of entityDefs indexes.
				heroes[i] = specialObjects[data.readByte()];
				skillLists[i] = new EquipmentItem[data.readByte()];
				for(j=0; j<skillLists[i].length; j++) {
					skillLists[i][j] = entityDefs[data.readSigned12()];
				}
			}
			linkTable = new SkillGroup(heroes, skillLists);

            // GameEvent.read takes the following bits from the same reader, so its layout sits
            // between the link table and the name.
            eventHandler = GameEvent.read(data);			
			
			name = data.readString();
			GameData.getInstance().setPendingName(name);
			// Marks the name as pending, then fetches or creates its GameData entry and sets that
			// entry's current index.
			GameData.getInstance().getOrCreate(name).setCurrentIndex(data.readByte());
			
			// initial animation indexes of objects
			count = data.readByte();
			// Each listed slot gets its object created here, so those slots are live right after
			// load.
			for(i=0; i<count; i++) {
				b = data.readByte();
				npcId = data.readByte();
				getOrCreateObject(b).setAnimationIndex(npcId);
			}
			
            java_inputStream.close();
        }
        catch( Throwable e )
        {
            try {
                java_inputStream.close();
            } catch (IOException closeError) {
            }
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws.
            throw sneakyThrow(e);
        }		
	}
	// End of load() method definition.

    // rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
// End of GameData2 class definition.
