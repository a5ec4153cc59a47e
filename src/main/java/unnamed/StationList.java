package unnamed;

import java.util.Vector;

/**
 * Station directory: channel groups (OptionList of Option) with the
 * current group and the current channel of that group.
 */
public final class StationList
{
	/**
	 * Public, but access that bypasses the synchronized methods does not take the list's lock.
	 */
	public Vector groups = new Vector();
	/**
	 * Both indices are -1 after clear and stay so until a select succeeds. When set, they always
	 * name an existing channel.
	 */
	public int currentGroup = -1;
	public int currentChannel = -1;

	public final synchronized int getGroupCount()
	{
		return groups.size();
	}

	/**
	 * @param index group index
	 * @return the group or null when out of range
	 */
	public final synchronized OptionList getGroup(int index)
	{
		if(index >= 0 && index < groups.size())
		{
			return (OptionList)groups.elementAt(index);
		}
		return null;
	}

	public final synchronized void addGroup(OptionList group)
	{
		// A null group is ignored.
		if(null != group) groups.addElement(group);
	}

	/** Removes every group and clears the selection */
	public final synchronized void clear()
	{
		groups.removeAllElements();
		currentGroup = -1;
		currentChannel = -1;
	}

	/**
	 * @return the current channel of the current group, or null
	 */
	public final synchronized Option getCurrentChannel()
	{
		OptionList group = getGroup(currentGroup);
		if(null == group) return null;
		// getItem gives null when currentChannel is out of range.
		return group.getItem(currentChannel);
	}

	/**
	 * Selects a channel of the current group.
	 *
	 * @param channel channel index in the current group
	 * @return true when the channel exists (it is then current),
	 *         false and no change otherwise
	 */
	public final synchronized boolean selectChannel(int channel)
	{
		// Fails when there is no current group, because getGroup(-1) is null.
		return select(currentGroup, channel);
	}

	/**
	 * Selects a group and a channel of it.
	 *
	 * @param group group index
	 * @param channel channel index in that group
	 * @return true when the channel exists (both are then current),
	 *         false and no change otherwise
	 */
	public final synchronized boolean select(int group, int channel)
	{
		OptionList list = getGroup(group);
		// Both indices are checked before either is changed, so a failed select leaves the old
		// pair as it was.
		if(null == list || null == list.getItem(channel)) return false;
		currentGroup = group;
		currentChannel = channel;
		return true;
	}
}
