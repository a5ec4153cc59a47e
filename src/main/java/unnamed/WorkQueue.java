package unnamed;

import java.util.Vector;

/** A simple blocking queue. */
public final class WorkQueue
{
  private Vector items = new Vector();
  private String name;

  public WorkQueue(String name)
  {
	this.name = name;
  }

  private synchronized boolean isEmpty()
  {
    if (items.size() == 0)
      return true;
    else
      return false;
  }

  /** Appends an item and wakes up a waiting taker. */
  public final synchronized void add(Playable item)
  {
    items.addElement(item);
    // notify wakes one waiting taker. null is accepted, and StreamPlayer uses it as an end marker.
    notify();
  }

  /** Inspects the first element of the buffer without removing it. */
  public final synchronized Playable peek()
  {
    if (!isEmpty())
      return (Playable) items.elementAt(0);
    else
      return null;
  }

  /**
   * Take the first item in the buffer if available.
   * @return the first item in the buffer, or <code>null</code> if the buffer is
   * empty.
   */
  public final synchronized Playable tryTake()
  {
    // take is called only when the queue is not empty, under the same lock, so this never waits.
    if (isEmpty())
      return null;
    else
      return take();
  }

  /**
   * Take the first item from the buffer if available. Wait if the buffer is
   * empty.
   * @return the first item in the buffer, or <code>null</code> if waiting was
   * interrupted.
   */
  public final synchronized Playable take()
  {
    // The loop rechecks after each wake-up. An interrupted wait returns null, which callers cannot
    // tell apart from a null item.
    while (items.size() == 0) {
      try {
        wait();
      } catch (Exception e) {
        return null;
      }
    }
    Playable item = (Playable) items.elementAt(0);
    items.removeElementAt(0);
    return item;
  }

  /** Discards all items. */
  public final synchronized void clear() {
    items.setSize(0);
  }

  /** Removes all items that match the sample. */
  public final synchronized void removeMatching(Playable sample)
  {
    // Iterating backward keeps the indices of unvisited items valid after a removal.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (sample.matches((Playable) items.elementAt(i)))
        items.removeElementAt(i);
    }
  }

  public final synchronized String toString()
  {
    return name + ": " + items.toString();
  }

  public final synchronized int size()
  {
      return items.size();
  }

  public final synchronized int totalBytes()
  {
    int tot = 0;
    for (int i = 0; i < items.size(); i++)
      tot += ((Playable) items.elementAt(i)).getLength();
    return tot;
  }
}
