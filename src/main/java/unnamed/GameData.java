/*
 * Keeps one shared table of SceneData keyed by scene name, writes it to a stream and reads it
 * back, and tracks a pending scene change. A change is staged by setSource or setPendingName, made
 * current by commitPending, and applyAll then places every NPC in the EventManager list. clear
 * unloads every scene and empties the table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class GameData {
	private static GameData instance = new GameData();
	private Hashtable entries = new Hashtable();
	private SceneData current;
	private CellHighlight pending;
	private String pendingName;

	public static GameData getInstance() {
		return instance;
	}

	public final void save(DataOutputStream out) throws IOException {
		// The count is one byte and load reads it back signed, so the format holds at most 127
		// scenes.
		out.writeByte(this.entries.size());
		Enumeration elements = this.entries.elements();

		while (elements.hasMoreElements()) {
			SceneData scene = (SceneData)elements.nextElement();
			out.writeUTF(scene.getName());
			scene.save(out);
		}

	}

	public final void load(DataInputStream in) throws IOException {
		byte count = in.readByte();

		for (int i = 0; i < count; ++i) {
			String name = in.readUTF();
			// Loaded data merges into existing scenes through getOrCreate rather than replacing
			// the table.
			SceneData scene = this.getOrCreate(name);
			scene.load(in);
		}

	}

	public final SceneData getOrCreate(String name) {
		SceneData scene;
		if (this.entries.containsKey(name)) {
			scene = (SceneData)this.entries.get(name);
		} else {
			scene = new SceneData(name);
			this.entries.put(name, scene);
		}

		return scene;
	}

	/**
	 * Needs a pending name, since Hashtable throws NullPointerException on a null key; afterwards
	 * hasPending reports false.
	 */
	public final void commitPending() {
		if (!this.entries.containsKey(this.pendingName)) {
			this.current = new SceneData(this.pendingName);
			this.entries.put(this.pendingName, this.current);
		} else {
			this.current = (SceneData)this.entries.get(this.pendingName);
		}

		this.pendingName = null;
	}

	/**
	 * With a staged source, every NPC is moved to the source's destination tile and facing, and
	 * the source is consumed; otherwise each NPC is re-placed where it stands.
	 */
	public final void applyAll() {
		if (this.pending != null) {
			for (Npc npc = EventManager.getInstance().getHead(); npc != null; npc = npc.getNext()) {
				npc.placeAtTile(this.pending.getDestX(), this.pending.getDestY(), this.pending.getFacing());
			}

			this.pending = null;
		} else {
			for (Npc npc = EventManager.getInstance().getHead(); npc != null; npc = npc.getNext()) {
				npc.placeAtTile(npc.getTileX(), npc.getTileY(), npc.getDirection());
			}
		}

	}

	public final void setPendingName(String name) {
		this.pendingName = name;
	}

	public final void setSource(CellHighlight source) {
		this.pending = source;
		this.pendingName = source.getTargetMap();
	}

	public final SceneData getCurrent() {
		return this.current;
	}

	public final boolean hasPending() {
		return this.pendingName != null;
	}

	public final void clear() {
		Enumeration elements = this.entries.elements();

		while (elements.hasMoreElements()) {
			SceneData scene = (SceneData)elements.nextElement();
			scene.unload();
		}

		this.entries.clear();
		this.current = null;
	}
}
