package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgressItem {
	private final int groupId;
	private final int itemId;
	private boolean done;

	/**
	 * An item built without a done state counts as done.
	 */
	public ProgressItem(int groupId, int itemId) {
		this.groupId = groupId;
		this.itemId = itemId;
		this.done = true;
	}
	public ProgressItem(int groupId, int itemId, boolean done) {
		this.groupId = groupId;
		this.itemId = itemId;
		this.done = done;
	}
	/**
	 * Expects [groupId, itemId, done] in the order toJson writes them.
	 */
	public ProgressItem(JSONArray json) throws JSONException {
        this.groupId = json.getInt(0);
        this.itemId = json.getInt(1);
        this.done = json.getBoolean(2);
    }

    /**
	 * Update this object from data in the supplied object
	 * @param other the item to take the done state from
	 * @return True if the done state has changed
	 */
	public boolean updateFrom(ProgressItem other) {
		boolean changed = (this.done != other.getDone());
		this.done = other.getDone();
		return changed;
	}

	public int getGroupId() { return groupId; }
	public int getItemId() { return itemId; }
	public boolean getDone() { return done; }
	public void setDone(boolean done) {
		this.done = done;
	}

	public JSONArray toJson() {
        final JSONArray json = new JSONArray();
        json.put(this.groupId);
        json.put(this.itemId);
        json.put(this.done);
        return json;
    }
}
