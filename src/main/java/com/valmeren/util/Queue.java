package com.valmeren.util;

/** <div id="javadoc" version="2.00">
 * queue is class which is used to manage queue data.
 * It is generic, and thread capable.
 * </div>
 **/
public class Queue
{
    private volatile Entry front       = null;
    private volatile Entry rear        = null;
    private int maxSize     = 0;
    private volatile int   size                = 0;
    /**
     * Getters wait on getLock and putters on putLock. List changes synchronize on this, so each
     * side waits only for its own condition.
     */
    private Object       putLock       = new Object();
    private Object       getLock         = new Object();

    private class Entry
    {
        private Entry    next;
        private Entry    previous;
        private Object   object;

        private Entry(Object object)
        {
            this.object = object;
        }
    }

    /**
     * Constructor to initialize the queue with no object.
     * @param maximumSize - maximum size of the queue
     */
    public Queue(int maximumSize)
    {
        this.maxSize = maximumSize;
    }

    /**
     * Gets an element from the queue without waiting. The element
     * is removed from the queue.
     * @return element object, or null if the queue is empty
     */
    public Object nonBlockingGet()
    {
        synchronized(getLock)
        {
            // Checked under getLock, and getters are the only ones who remove entries, so front
            // cannot become null before getFront runs.
            if (front != null)
            {
                return getFront();
            }
        }
        return null;
    }


    /**
     * Puts an element into the queue without waiting for free space,
     * notifying a waiting getter.
     * @param object - to put into the queue 
     */
    public void nonBlockingPut(Object object)
    {       
        // Ignores maxSize, so the queue can grow past its limit.
        putBack(object);
    }

    /**
     * Waits until an object is available and returns it.
     * @return Object removed from the front of the queue
     */
    public Object get()
    {
        return get(-1);
    }
  
    /**
     * Waits up to timeout for an object to become available.
     * @param timeout in ms of how long to wait; -1 waits infinitely
     * @return an element, or null if none arrived in time
     */
    public Object get(long timeout)
    {
        try
        {
            synchronized(getLock)
            {
                if (front == null) // currently nothing on the queue
                {
                    long startTime = System.currentTimeMillis();
                    // A timeout of 0 waits once and then gives up; wait(0) blocks with no time
                    // limit. A timeout below 0, other than -1, gives up without waiting.
                    long endTime = startTime + timeout;
                    long remainingTimeout = timeout;
                    
                    // The loop guards against spurious wakeups and notifies meant for another
                    // waiter.
                    while (front == null)
                    {
                        if (timeout == -1)
                        {
                            getLock.wait();
                        }   // if there is no timeout
                        else if (remainingTimeout < 0)
                        {
                            break;
                        }
                        else
                        {
                            getLock.wait(remainingTimeout);
                            if (front == null)
                            {
                                long now = System.currentTimeMillis();
                                remainingTimeout = endTime - now;
                                if (remainingTimeout <= 0)
                                {
                                    // Timed out
                                    break;
                                }
                            }
                        }
                    }
                    // Notify wait time
                    notifyGetWait((int)(System.currentTimeMillis() - startTime));
                }
                // After a timeout, front may still be null, so null is returned.
                return (front == null)?null:getFront();
            }
        }
        catch (InterruptedException ie)
        {
            Thread.currentThread().interrupt();
            return null;
        }
    }
    
    /**
     * to get front of the queue.
     * @return object in the front of the queue
     */
    private Object getFront()
    {
        Entry oldFront = null;
        synchronized(this)
        {
            oldFront = front;
            if (front == rear)  // if only one element
            {
                rear = null;
                front    = null;
            }
            else {
                front = oldFront.next;
                front.previous = null;
                oldFront.next = null;
            }
            size--;
        }
        synchronized(putLock)
        {
            // Frees one waiting putter now that there is room.
            putLock.notify();
        }

        return oldFront.object;
    }

    /**
     * to put an object in the rear of the queue.
     * @param object which is supposed to be the rear of the queue
     */    
    private void putBack(Object object)
    {
        
        Entry newBack = null;
        synchronized(this)
        {
            newBack = new Entry(object);
            if (rear == null)
            { // starting.
                front = newBack;
                rear = newBack;
            }
            else
            {
                newBack.previous = rear;
                rear.next = newBack;
                rear = newBack;
            }
            size++;
        }
        
        synchronized(getLock)
        {
            // Wakes one getter. Only one getter can take this element, so notify is enough.
            getLock.notify();
        }        
    }


    /**
    * to put an object in the rear of the queue, waiting while the queue is full.
    * @param object which is supposed to be the rear of the queue
    */    
    public void put(Object object)
    {
        try
        {
            synchronized(putLock)
            {
                if (maxSize > 0)
                {
                    if (size >= maxSize)
                    {
                        long startTime = System.currentTimeMillis();
                        // size is read without holding this, so the check can race. A putter woken
                        // here may overshoot maxSize together with other putters.
                        while (maxSize > 0 && size >= maxSize)
                        {
                            putLock.wait();
                        }
                        // Notify wait time
                        notifyPutWait((int)(System.currentTimeMillis() - startTime));
                    }
                }

            }
            // The append runs outside putLock, after the wait has ended.
            putBack(object);
        }
        catch (InterruptedException ie)
        {
            Thread.currentThread().interrupt();
        }
    }


    /**
    * gives the size of the queue
    * @return number of elements int he queue
    */    
    public synchronized int size(){
        return this.size;
    }


    /**
     * gives the maximum size of the queue
     * @return max number of elements in the queue
     */    public int getMaxSize()
    {
        return maxSize;
    }

    /**
     * Hook called with the time in ms a get() waited for an element.
     * @param duration wait time in ms
     */    
      
    protected void notifyGetWait(int duration)
    {
        // placeholder
    }

    /**
     * Hook called with the time in ms a put() waited for free space.
     * @param duration wait time in ms
     */    
    protected void notifyPutWait(int duration)
    {
        // placeholder
    }

}
