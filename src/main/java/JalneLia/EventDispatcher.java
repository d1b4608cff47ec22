/*
 * Queues named events for one daemon worker that runs an EventLoop sharing the eventQueue list.
 * The list's monitor guards adding tasks, starting the worker and stopping. The worker starts on
 * the first fire and is restarted whenever it has died, and each add or stop signals the queue to
 * wake the loop.
 */
package JalneLia;

import java.util.ArrayList;

// event firing class
public class EventDispatcher 
{
    public ScriptRuntime engine = null;
    private EventLoop dispatcher = null;
    private final ArrayList<EventTask> eventQueue = new ArrayList<EventTask>();
    private Thread worker = null;
    
    public EventDispatcher(ScriptRuntime e) 
    {
		this.engine = e;
		this.dispatcher = new EventLoop(e, this.eventQueue);
    }
    
    public void stop() 
    {
		synchronized (this.eventQueue) 
		{
		    // The flag is set while holding the queue lock, together with the signal that wakes
		    // the loop.
		    this.dispatcher.stopped = true;
		    EventQueueUtil.signal(this.eventQueue);
		}
    }
    
    // fire event without pre/post processors
    public void fireEvent(String eventName, EventParams data, EventCallback handler) 
    {
		this.fireEventWithHandlers(eventName, data, handler, null, null);
    }
	
    // fire event with preprocessor/postprocessor data
    public void fireEventWithHandlers(String eventName, EventParams data, EventCallback handler, EventParams preProcessor, EventParams postProcessor) 
    {
		this.fireEventFull(eventName, data, handler, preProcessor, postProcessor, null);
    }
    
    // fire event with preprocessor/postprocessor data
    //  errorCallback is handed on to the queued event task
    public void fireEventFull(String eventName, EventParams data, EventCallback handler, EventParams preProcessor, EventParams postProcessor, EventErrorHandler errorCallback) 
    {
		// Disabled events, a null or empty name and a missing engine are all dropped without any
		// error.
		if (EventsDisabled.isSet()) 
		{
		    // events are disabled
		    return;
		}
		try 
		{
		    if (eventName == null || eventName.length() < 1) return;
		    if (engine == null) return;
		   
		    EventTask task = new EventTask(eventName, data, handler, preProcessor, postProcessor, errorCallback);
			synchronized(this.eventQueue) 
		    {
				this.eventQueue.add(task);
				// Checked under the lock so that concurrent callers cannot start two workers.
				if (this.worker == null || !this.worker.isAlive()) 
				{
				    this.worker = new Thread(this.dispatcher);
				    this.worker.setDaemon(true);
				    this.worker.start();
				}
				
				EventQueueUtil.signal(this.eventQueue);
		    }
		} catch (Throwable t) 
		{
		    // Reports the failure as an error event unless the failing event is the error event
		    // itself, compared in lower case, which would otherwise recurse. The original handler
		    // is reused.
		    if (!StringUtil.isNullOrEmpty(ScriptRuntime.errorEventName) && !eventName.toLowerCase().equals(ScriptRuntime.errorEventName.toLowerCase())) 
		    {
				// Report firing errors to the error event handlers
				EventParams errorData = new EventParams();
				errorData.put("message", "Exception caused when trying to execute the event " + eventName + ".\n" + ExceptionFormatter.format(t));
				errorData.put("script", eventName);
				errorData.put("type", "error");
				errorData.put("timestamp", Clock.now());
				this.fireEvent(ScriptRuntime.errorEventName, errorData, handler);
		    }
		}
    }
}
