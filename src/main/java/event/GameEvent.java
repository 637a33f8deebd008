/*
 * Base type for script event nodes, plus the loader that builds a whole event graph from a binary
 * stream. read takes a node count, then decodes each node from a type byte and its type-specific
 * fields, and stores it at its read position, which becomes its link id. Links between nodes are
 * stored as byte indices, with -1 meaning none. A second pass calls link on each node to turn
 * those indices into references. The first node is returned as the entry; calling execute on it
 * runs the chain, and types with a finish method wait until finish is called before continuing.
 */
package event;

import unnamed.BitReader;
import unnamed.Equipment;
import unnamed.EquipmentItem;
import unnamed.GameData2;
import unnamed.Hero;
import unnamed.InventorySlot;
import unnamed.LayerEntry;
import unnamed.Npc;

public abstract class GameEvent
{
	/**
	 * Runs this node's effect. Implementations continue to their own successor, either at once or
	 * later from a finish method.
	 */
	public abstract void execute();
	
	/**
	 * Turns stored byte indices into references to entries of the array that read built. It is
	 * called once per node, after every node exists.
	 */
	protected abstract void link(GameEvent[] linkedEvents);

    /**
     * Decodes in a single forward pass, so fields must appear in exactly the order read here. For
     * example, a count of 2, then type 8 with a string, a set flag and next index 1, then type 14
     * with a clear flag, yields a TextEvent whose next is the ResetEvent.
     */
    public static GameEvent read(BitReader bitReader)
    {
        byte nodeCount;
        // The count is a signed byte, so at most 127 nodes. A negative count throws
        // NegativeArraySizeException, and a count of zero makes the final return throw
        // ArrayIndexOutOfBoundsException.
        GameEvent[] linkedEvents = new GameEvent[nodeCount = bitReader.readByte()];

        for (int i = 0; i < nodeCount; i++)
        {
            int j = i;
            BitReader reader = bitReader;
            GameEvent linkedEvent = null;

            byte b;
            // The type byte selects the decoder below. A value that matches no branch leaves
            // linkedEvent null, so the slot stays null and the link pass then throws
            // NullPointerException on it.
            if ((b = reader.readByte()) == 0) //DialogEvent
            {
                // Dialog layout: sender and content strings, then a flag with an optional portrait
                // id short, then a flag with an optional next index byte.
                String sender = reader.readString();
                String contentText = reader.readString();
                byte nextEventID;

                if (reader.readBoolean() ) //hasPortrait_bool
                {
                    short portraitId = reader.readShort();
                    linkedEvent = new DialogEvent(sender, contentText, portraitId);
                } else
                {
                    linkedEvent = new DialogEvent(sender, contentText);
                }


                // Most single-successor types end with this same pattern: a flag, then a next
                // index byte when it is set, otherwise -1 for no successor.
                if (reader.readBoolean() ) //hasNextEvent_bool
                {
                    nextEventID = reader.readByte();
                    ((LinkedEvent) linkedEvent).setNextIndex(nextEventID);
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }

            }

            else if (b == 1) //OptionEvent
            {
                // Option layout: caption, an answer count byte and that many strings, the right
                // answer index, then optional right and wrong link indices. These links go to the
                // OptionEvent constructor, not to setNextIndex.
                String caption = reader.readString();
                String[] answerTexts = new String[reader.readByte()];

                for (int k = 0; k < answerTexts.length; k++)
                {
                    answerTexts[k] = reader.readString();
                }

                byte rightAnswer = reader.readByte();
                byte rightLink;

                if (reader.readBoolean() )
                {
                    rightLink = reader.readByte();
                } else
                {
                    rightLink = -1;
                }


                byte wrongLink;
                if (reader.readBoolean() )
                {
                    wrongLink = reader.readByte();
                } else
                {
                    wrongLink = -1;
                }

                linkedEvent = new OptionEvent(caption, answerTexts, rightAnswer, rightLink, wrongLink);
            }

            else if (b == 2) //ActionGroup
            {
                // Action group layout: title, a label count, then for each label a string and an
                // optional byte, with -1 stored when the byte is absent. labels and desc therefore
                // always have equal length.
                String title = reader.readString();
                String[] labels = new String[reader.readByte()];
                byte[] desc = new byte[labels.length];

                for (int m = 0; m < labels.length; m++)
                {
                    labels[m] = reader.readString();

                    if (reader.readBoolean() )
                    {
                        desc[m] = reader.readByte();
                    } else
                    {
                        desc[m] = -1;
                    }
                }

                linkedEvent = new ActionGroup(title, labels, desc);

            }

            else if (b == 3) //TimedEvent
            {
                byte mode;

                // Mode 2 carries no data, mode 0 one short, and mode 1 a tile x and y. Any other
                // mode leaves linkedEvent null, so the setNextIndex call below throws
                // NullPointerException.
                if ((mode = reader.readByte()) == 2)
                {
                    linkedEvent = new TimedEvent();
                }

                else if (mode == 0)
                {
                    linkedEvent = new TimedEvent(reader.readShort() );
                }

                else if (mode == 1)
                {
                    short tileX, tileY;
                    tileX = reader.readShort();
                    tileY = reader.readShort();
                    linkedEvent = new TimedEvent(tileX, tileY);
                }

                if (reader.readBoolean() )
                {
                    byte b1 = reader.readByte(); //nextEvent Index

                    ((LinkedEvent) linkedEvent).setNextIndex(b1);
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 5) //PlaceObjectEvent
            {
                // Place layout: kind byte, add flag, object id short widened to int, then the
                // usual next link.
                boolean add;
                byte kind = reader.readByte();
                add = reader.readBoolean();

                int objectId = reader.readShort();

                linkedEvent = new PlaceObjectEvent(kind, objectId, add);
                byte readByte;
                if (reader.readBoolean() )
                {
                    readByte = reader.readByte();
                    ((LinkedEvent) linkedEvent).setNextIndex(readByte);
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 6) //NpcScheduleEvent
            {
                // Each schedule entry starts with a subtype byte. Subtypes 0, 1 and 2 are decoded
                // below; any other value leaves that array slot null and reads nothing more for
                // the entry.
                NPCEvent[] npcEvents = new NPCEvent[reader.readByte()];

                for (int m = 0; m < npcEvents.length; m++)
                {
                    byte evntType = reader.readByte();

                    if (evntType == 0)
                    {
                        // Subtype 0: npc id, tile x and y, a part index and a direction byte, then
                        // a flag that adds a second part index when set.
                        Npc iact_0 = GameData2.getInstance().getOrCreateObject(reader.readShort() );
                        short tileX = reader.readShort(),
                                tileY = reader.readShort();
                        byte iact_0_partIndex =  reader.readByte(),
                                dirType = reader.readByte();
                        boolean np = reader.readBoolean();
                        if (!np){

                            npcEvents[m] = new NPCEvent(iact_0, tileX, tileY, iact_0.getPart(iact_0_partIndex), dirType );

                        }else
                            {
                            byte partIndex = reader.readByte();

                            npcEvents[m] = new NPCEvent(iact_0, tileX, tileY, iact_0.getPart(iact_0_partIndex), dirType, iact_0.getPart(partIndex) );

                        }
                    }

                    else if (evntType == 1)
                    {
                        // Subtype 1: npc id, a part index and a direction byte, with no position.
                        Npc iact_obj = GameData2.getInstance().getOrCreateObject(
                                reader.readShort());

                        byte partIndex = reader.readByte(),
                                b1 = reader.readByte(); // dirType

                        npcEvents[m] = new NPCEvent(iact_obj, iact_obj.getPart(partIndex), b1);


                    }

                    else if (evntType == 2)
                    {
                        byte b1;

                        Npc iact_object = GameData2.getInstance().getOrCreateObject(
                                reader.readShort() );

                        // Subtype 2 has three shapes chosen by flags. With a position it reads
                        // tile x, y, part and facing, plus an optional effect id and byte. Without
                        // a position it reads a second flag for an effect id and byte. If both
                        // flags are clear, only the npc is kept.
                        if(reader.readBoolean() ){

                            short tileX = reader.readShort(),
                                    tileY = reader.readShort();

                            byte partIndex = reader.readByte(),
                                    facing = reader.readByte();
                            if (reader.readBoolean())
                            {
                                short effectId = reader.readShort();

                                b1 = reader.readByte();

                                npcEvents[m] = new NPCEvent(iact_object, tileX, tileY,
                                        iact_object.getPart(partIndex), facing, effectId, b1);
                            }else
                            {
                                npcEvents[m] = new NPCEvent(iact_object, true, tileX, tileY,
                                        iact_object.getPart(partIndex), facing);
                            }

                        }
                        else if (reader.readBoolean() )
                        {
                            short effectId = reader.readShort();

                            b1 = reader.readByte();

                            npcEvents[m] = new NPCEvent(iact_object, effectId, b1);

                        }else
                            {
                            npcEvents[m] = new NPCEvent(iact_object);
                        }
                    }
                }

                linkedEvent = new NpcScheduleEvent(npcEvents);

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 7) //TaskEvent
            {
                // Task layout: a single string, then the next link.
                String text = reader.readString();

                linkedEvent = new TaskEvent(text);

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 8) //TextEvent
            {
                String string = reader.readString();

                linkedEvent = new TextEvent(string);

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 4)  //RewardEvent
            {
                LayerEntry[] itemLayerEntries;
                InventorySlot[] slots;

                boolean gain;
                byte bufSize;
                // Reward layout: gain flag, gold as an int, an item count with pairs of id short
                // and byte, an equipment count with the same pairs, then optional success and
                // failure indices. bufSize is reused for both counts.
                gain = reader.readBoolean();

                int gold = reader.readInt();

                itemLayerEntries = new LayerEntry[bufSize = reader.readByte() ];
                for (int m = 0; m < bufSize; ++m)
                {
                    // Java evaluates constructor arguments left to right, so the id short is read
                    // before the byte; swapping the arguments would swap the stream order.
                    itemLayerEntries[m] = new LayerEntry(
                            GameData2.getInstance().getEntityDef(reader.readShort() ), reader.readByte());
                }

                slots = new InventorySlot[bufSize = reader.readByte() ];

                for (int m = 0; m < bufSize; ++m)
                {
                    slots[m] = new InventorySlot(GameData2.getInstance().getEquipmentDef(reader.readShort() ), reader.readByte());
                }

                linkedEvent = new RewardEvent(gain, itemLayerEntries, slots, gold);

                // RewardEvent keeps two successors, success and failure, instead of one next.
                if (reader.readBoolean())
                {
                    byte j1 = reader.readByte();

                    ((RewardEvent) linkedEvent).setSuccessIndex(j1);
                } else
                {
                    ((RewardEvent) linkedEvent).setSuccessIndex((byte) -1);
                }

                if (reader.readBoolean() )
                {
                    byte k1 = reader.readByte();

                    ((RewardEvent) linkedEvent).setFailureIndex(k1);
                } else
                {
                    ((RewardEvent) linkedEvent).setFailureIndex((byte) -1);
                }
            }

            else if (b == 10) //ScriptEvent
            {
                // Script layout: text, then a flag that adds an icon id short and an image count
                // with that many file names, then the next link. Without the flag, the text-only
                // constructor is used.
                String text = reader.readString();

                if (reader.readBoolean() )
                {
                    short iconId =reader.readShort();

                    String[] imageFiles = new String[reader.readByte()];
                    for (int m = 0; m < imageFiles.length; ++m)
                    {
                        imageFiles[m] = reader.readString();
                    }

                    linkedEvent = new ScriptEvent(text, imageFiles, iconId);
                } else
                {
                    linkedEvent = new ScriptEvent(text);
                }

                if (reader.readBoolean() )
                {
                    byte j2 =reader.readByte();

                    ((LinkedEvent) linkedEvent).setNextIndex(j2);
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 11) //ItemListEvent
            {
                // The flag picks the lookup table: true resolves each short through getEntityDef,
                // and false through getEquipmentDef. Both lists use a count byte followed by short
                // ids.
                if (reader.readBoolean() )
                {
                    EquipmentItem[] items = new EquipmentItem[reader.readByte()];

                    for (int m = 0; m < items.length; ++m)
                    {
                        items[m] = GameData2.getInstance().getEntityDef(reader.readShort() );
                    }

                    linkedEvent = new ItemListEvent(items);
                } else
                {
                    Equipment[] equipments = new Equipment[reader.readByte()];

                    for (int m = 0; m < equipments.length; ++m)
                    {
                        equipments[m] = GameData2.getInstance().getEquipmentDef(reader.readShort() );
                    }

                    linkedEvent = new ItemListEvent(equipments);
                }

                if (reader.readBoolean() )
                {
                    byte j3 =reader.readByte();

                    ((LinkedEvent) linkedEvent).setNextIndex(j3);
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 12) //RandomEvent
            {
                // Random layout: enemy key count and strings, background id short, image count and
                // strings, escape byte, shuffled flag, drop chance byte, drop count and item id
                // shorts, then three optional links for success, fail and next.
                String[] enemyKeys;
                enemyKeys = new String[reader.readByte()];
                for (int m = 0; m < enemyKeys.length; ++m)
                {
                    enemyKeys[m] = reader.readString();
                }

                short backgroundId =reader.readShort();
                String[] battleImages = new String[reader.readByte()];
                for (int m = 0; m < battleImages.length; ++m){
                    battleImages[m] = reader.readString();
                }
                byte escapeChance = reader.readByte();

                boolean shuffled = reader.readBoolean();

                byte dropChance = reader.readByte();
                short[] dropItems = new short[reader.readByte()];
                for (int m = 0; m < dropItems.length; ++m)
                    dropItems[m] = reader.readShort();

                linkedEvent =
                        new RandomEvent(enemyKeys, backgroundId, battleImages, escapeChance, shuffled, dropChance, dropItems);

                if (reader.readBoolean() )
                {
                    ((RandomEvent) linkedEvent).setSuccessLink(reader.readByte() );
                } else
                {
                    ((RandomEvent) linkedEvent).setSuccessLink((byte) -1);
                }

                if (reader.readBoolean() )
                {
                    ((RandomEvent) linkedEvent).setFailLink(reader.readByte() );
                } else
                {
                    ((RandomEvent) linkedEvent).setFailLink((byte) -1);
                }

                if (reader.readBoolean() )
                {
                    ((RandomEvent) linkedEvent).setNextLink(reader.readByte() );
                } else
                {
                    ((RandomEvent) linkedEvent).setNextLink((byte) -1);
                }

            }

            else if (b == 9) //GroupEvent
            {
                // Group layout: a call count, then a type byte for each call. Type 0 reads an
                // object id and an amount, type 1 reads a string and one byte, and every other
                // value reads a string and two bytes.
                DeferredCall[] calls = new DeferredCall[reader.readByte()];

                for (int m = 0; m < calls.length; ++m)
                {
                    byte b1 = reader.readByte(); //callType

                    switch(b1)
                    {
                        case 0:
                            // Only one signed byte is read for this id, unlike the short ids
                            // elsewhere, so only ids from -128 to 127 can be named through this
                            // call type.
                            Npc object = GameData2.getInstance().getOrCreateObject( reader.readByte() );
                            byte amount = reader.readByte();

                            calls[m] = new DeferredCall(object, amount);
                            break;

                        case 1:
                            String action = reader.readString();
                            byte amount1 = reader.readByte();

                            calls[m] = new DeferredCall(action, amount1);
                            break;

                        default:
                            action = reader.readString();
                            amount1 = reader.readByte();
                            byte amount2 = reader.readByte();

                            calls[m] = new DeferredCall(action, amount1, amount2);
                            break;
                    }
                }

                linkedEvent = new GroupEvent(calls);

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 13) //ModeEvent
            {
                // Mode layout: one mode byte, then the next link.
                linkedEvent = new ModeEvent( reader.readByte() );

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 14) //ResetEvent: restores the HP and MP of every hero
            {
                // This type has no payload; only the next link follows.
                linkedEvent = new ResetEvent();

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 15) //MoveEvent
            {

                // Move layout: tile x, tile y, transform byte, animation id. The constructor takes
                // the animation id first, unlike the stream order.
                short tileX = reader.readShort();
                short tileY = reader.readShort();
                byte transform = reader.readByte();
                short animationId = reader.readShort() ;

                linkedEvent = new MoveEvent(animationId, tileX, tileY, transform);

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 16) //HintEvent: plays or stops music

            {
                // The flag decides which constructor is used; when it is set, a track index byte
                // follows.
                if (reader.readBoolean() )
                {
                    byte input = reader.readByte();

                    linkedEvent = new HintEvent(input);
                } else
                {
                    linkedEvent = new HintEvent();
                }

                if (reader.readBoolean() )
                {
                    ((LinkedEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((LinkedEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 17) //PurchaseEvent
            {

                // Purchase layout: one byte that indexes GameData2's tables. The string and the
                // max, min and default values at that index fill the PurchaseEvent, followed by
                // optional success and failure indices.
                byte buyableIndex = reader.readByte();

                GameData2 gameData2 = GameData2.getInstance();

                linkedEvent = new PurchaseEvent(gameData2.getString(buyableIndex), gameData2.getMaxValue(buyableIndex)
                        , gameData2.getMinValue(buyableIndex), gameData2.getDefaultValue(buyableIndex));

                if (reader.readBoolean() )
                {
                    ((PurchaseEvent) linkedEvent).setSuccessIndex(reader.readByte() );
                } else
                {
                    ((PurchaseEvent) linkedEvent).setSuccessIndex((byte) -1);
                }
                if (reader.readBoolean() )
                {
                    byte index = reader.readByte();

                    ((PurchaseEvent) linkedEvent).setFailureIndex(index);
                } else
                {
                    ((PurchaseEvent) linkedEvent).setFailureIndex((byte) -1);
                }
            }

            else if (b == 18) //ClearFlagEvent
            {

                // The hero is chosen by a byte that indexes getSpecialObjects(). Then come the
                // inTable flag, which picks the level array, and the index cleared in it.
                Hero hero = GameData2.getInstance().getSpecialObjects()[reader.readByte() ];

                boolean inTable = reader.readBoolean();

                byte index = reader.readByte();

                linkedEvent = new ClearFlagEvent(hero, inTable, index);

                if (reader.readBoolean() )
                {
                    ((ClearFlagEvent) linkedEvent).setNextIndex(reader.readByte() );
                } else
                {
                    ((ClearFlagEvent) linkedEvent).setNextIndex((byte) -1);
                }
            }

            else if (b == 19) //RandomBranchEvent
            {
               // Branch ids are bytes widened into ints; no trailing next flag is read for this
               // type.
               int[] branchIDs = new int[reader.readByte() ];

                for (int m = 0; m < branchIDs.length; ++m)
                    branchIDs[m] = reader.readByte();

                ((RandomBranchEvent) (linkedEvent = new RandomBranchEvent() )).setBranchIds(branchIDs);
            }

            else if (b == 20) //RangeEvent
            {
				// Range layout: an entity def id, an entry count, then for each entry a min and
				// max short and an optional table index (-1 when absent), then one optional link
				// index.
				EquipmentItem item = GameData2.getInstance().getEntityDef(reader.readShort() );

                int[] minLimit, maxLimit, tableIndexes;

                minLimit = new int[reader.readByte() ];
                maxLimit = new int[minLimit.length];

                tableIndexes = new int[minLimit.length];

                for (int k = 0; k < minLimit.length; ++k)
                {
                    minLimit[k] = reader.readShort();
                    maxLimit[k] = reader.readShort();

                    if (reader.readBoolean() )
                        tableIndexes[k] = reader.readByte();

                    else
                        tableIndexes[k] = -1;
                }

                byte linkIndex;
                if (reader.readBoolean() )
                    linkIndex = reader.readByte();

                else
                    linkIndex = -1;

                linkedEvent = new RangeEvent(item, minLimit, maxLimit, tableIndexes, linkIndex);
            }

            else if (b == 21) //ConditionalEvent
            {
                // Conditional layout: mode byte, then optional pass and fail indices, each -1 when
                // its flag is clear. The constructor stores them and link resolves them later.
                byte mode = reader.readByte();

                byte passIndex;
                if (reader.readBoolean() )
                    passIndex = reader.readByte();

                else
                    passIndex = -1;

                byte failIndex;
                if (reader.readBoolean() )
                    failIndex = reader.readByte();

                else
                    failIndex = -1;

                linkedEvent = new ConditionalEvent(mode, passIndex, failIndex);
            }

            // j equals i, so each node lands at its read position, and that position is the number
            // other nodes use to link to it.
            linkedEvents[j] = linkedEvent;
        }

        // Linking waits until every node is built, so a node may point forward to one read later.
        // An index outside 0 to nodeCount-1 throws ArrayIndexOutOfBoundsException here.
        for (int k = 0; k < nodeCount; ++k)
        {
            linkedEvents[k].link(linkedEvents);
        }

        // Only node 0 is returned; every other node is reached through the links resolved above.
        return linkedEvents[0];

    }


}
