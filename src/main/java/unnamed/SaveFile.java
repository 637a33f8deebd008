/*
 * Keeps a small save index in the "GarreDor1.1" record store. The index lists three save slots
 * and the game flags, while each slot's game data sits in its own record. load must run first: it
 * fills slots and finds or creates the index record, keeping its id in recordId. save,
 * saveSelected and loadSelected then reuse that id. Every writer builds the index in the
 * same byte layout that load reads: a leading true, then per slot a presence flag with a
 * timestamp, a name and a record id, then GameData2's flags.
 */
package unnamed;

import garredor.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveFile
{
    /**
     * Created when the class loads, so every caller shares one slot array and one index record id.
     */
    private static SaveFile	instance	= new SaveFile();

    /**
     * Stays -1 until load has either found the index record or added a new one; the later
     * setRecord calls depend on it.
     */
    private int				recordId	= -1;
    /**
     * Always three entries; a null entry is an empty slot, and a filled one holds the id of the
     * record with that slot's game data.
     */
    private SaveGame[]	slots;
    private SaveGame	selectedSlot;

    public static SaveFile getInstance()
    {
        return instance;
    }

    public final void load()
    {
        slots = new SaveGame[3];
        try
        {
            // The same store name is opened in four methods and must match in all of them, or
            // saves would land in a separate store.
            RecordStore recordStore = RecordStore.openRecordStore("GarreDor1.1", true, RecordStore.AUTHMODE_ANY,
                    true);
            recordStore.setMode(RecordStore.AUTHMODE_ANY, true);
            // An empty store means nothing was ever saved, so the else branch creates the index
            // instead of searching for it.
            if (recordStore.getNumRecords() != 0)
            {
                BooleanRecordFilter rf = new BooleanRecordFilter(this, true);
                RecordEnumeration re = recordStore.enumerateRecords(new BooleanRecordFilter(this, true), null, true);
                while (re.hasNextElement())
                {
                    int nextId = re.nextRecordId();
                    byte[] recordData = recordStore.getRecord(nextId);
                    // The first record the filter accepts is taken as the index, and the break at
                    // the end stops the search there.
                    if (rf.matches(recordData))
                    {
                        recordId = nextId;
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        // Skips the leading true that every writer puts before the slot entries.
                        dataInputStream.readBoolean();
                        // Java evaluates constructor arguments left to right, so the long, UTF and
                        // int reads happen in the order they were written.
                        for (int i = 0; i < slots.length; i++)
                            if (dataInputStream.readBoolean())
                                slots[i] = new SaveGame(dataInputStream.readLong(), dataInputStream.readUTF(),
                                        dataInputStream.readInt());

                        // Flags come after all three slot entries, so this read must stay behind
                        // the loop to match saveFlags.
                        GameData2.getInstance().loadFlags(dataInputStream);
                        break;
                    }
                }
            }
            else
            {
                // First run: write an empty slot index record
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeBoolean(true);
                for (int i = 0; i < slots.length; i++)
                    if (slots[i] == null)
                        dataOutputStream.writeBoolean(false);
                    else
                    {
                        dataOutputStream.writeBoolean(true);
                        dataOutputStream.writeLong(slots[i].getTimestamp());
                        dataOutputStream.writeUTF(slots[i].getName());
                        dataOutputStream.writeInt(slots[i].getRecordId());
                    }

                GameData2.getInstance().saveFlags(dataOutputStream);
                dataOutputStream.flush();
                dataOutputStream.close();
                byte[] indexData;
                // The new record's id is kept so later saves overwrite this same index instead of
                // adding new ones.
                recordId = recordStore.addRecord(indexData = byteArrayOutputStream.toByteArray(), 0, indexData.length);
            }

            // Any exception in load is only printed, so slots can stay partly filled and recordId
            // can stay -1.
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final SaveGame[] getSaves()
    {
        return slots;
    }

    /**
     * Besides remembering the choice, queues a GameScene as the next screen.
     */
    public final void selectSlot(SaveGame save)
    {
        selectedSlot = save;
        GameCanvas.setNextScreen(new GameScene());
    }

    public final boolean hasPending()
    {
        if (selectedSlot != null)
            return true;
        return false;
    }

    /**
     * Reads the record named by selectedSlot.getRecordId(), hands its bytes to SaveGame.fromBytes and
     * then clears the selection. A slot must be selected first. A save that can't be read throws.
     */
    public final void loadSelected() throws IOException
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("GarreDor1.1", true, RecordStore.AUTHMODE_ANY,
                    true);
            recordStore.setMode(RecordStore.AUTHMODE_ANY, true);
            byte[] recordData = recordStore.getRecord(selectedSlot.getRecordId());
            recordStore.closeRecordStore();
            SaveGame.fromBytes(recordData);
            selectedSlot = null;
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only the index and flags; the game data records are left as they are.
     */
    public final void saveSelected()
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("GarreDor1.1", true, RecordStore.AUTHMODE_ANY,
                    true);
            recordStore.setMode(RecordStore.AUTHMODE_ANY, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(true);
            for (int i = 0; i < slots.length; i++)
                if (slots[i] == null)
                    dataOutputStream.writeBoolean(false);
                else
                {
                    dataOutputStream.writeBoolean(true);
                    dataOutputStream.writeLong(slots[i].getTimestamp());
                    dataOutputStream.writeUTF(slots[i].getName());
                    dataOutputStream.writeInt(slots[i].getRecordId());
                }

            GameData2.getInstance().saveFlags(dataOutputStream);
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] indexData;
            // Overwrites the record found or created by load; with recordId still -1 this throws
            // and the exception is only printed.
            recordStore.setRecord(recordId, indexData = byteArrayOutputStream.toByteArray(), 0, indexData.length);
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current game into the slot at slotIndex (0 to 2), then rewrites the index so that
     * it points to that data.
     */
    public final void save(int slotIndex)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("GarreDor1.1", true, RecordStore.AUTHMODE_ANY,
                    true);
            recordStore.setMode(RecordStore.AUTHMODE_ANY, true);
            byte[] saveData = SaveGame.toBytes();
            int slot;
            // A filled slot reuses its record id and is overwritten, while an empty slot gets a
            // new record whose id the store returns.
            if (slots[slotIndex] != null)
            {
                slot = slots[slotIndex].getRecordId();
                recordStore.setRecord(slot, saveData, 0, saveData.length);
            }
            else
                slot = recordStore.addRecord(saveData, 0, saveData.length);
            // The entry is rebuilt with the current time and the current map's name, so the index
            // shows when and where the slot was saved.
            slots[slotIndex] = new SaveGame(System.currentTimeMillis(), GameData.getInstance().getCurrent().getName(),
                    slot);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(true);
            for (int i = 0; i < slots.length; i++)
                if (slots[i] == null)
                    dataOutputStream.writeBoolean(false);
                else
                {
                    dataOutputStream.writeBoolean(true);
                    dataOutputStream.writeLong(slots[i].getTimestamp());
                    dataOutputStream.writeUTF(slots[i].getName());
                    dataOutputStream.writeInt(slots[i].getRecordId());
                }

            GameData2.getInstance().saveFlags(dataOutputStream);
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] indexData;
            // Done after the data record is written, so the index never lists a record id that
            // does not exist yet.
            recordStore.setRecord(recordId, indexData = byteArrayOutputStream.toByteArray(), 0, indexData.length);
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
