package JalneLia;

import java.util.ArrayList;

/**
 * The worker of an event dispatcher: delivers the queued events in order until it is stopped. A
 * failing callback goes to the event's error handler or, without one, the engine's error event is
 * delivered next to the same callback, except when the error event itself failed.
 */
public class EventLoop implements Runnable
{
    /**
     * After setting this, wake the worker with EventQueueUtil.signal. A waiting worker only sees
     * the change once it wakes.
     */
    public boolean stopped = false;
    private final ScriptRuntime engine;
    private final ArrayList<EventTask> queue;

    public EventLoop(ScriptRuntime engine, ArrayList<EventTask> queue)
    {
        this.engine = engine;
        this.queue = queue;
    }

    @Override
    public void run()
    {
        while (true)
        {
            EventTask task;
            synchronized (queue)
            {
                // A loop rather than an if, so a spurious wakeup or a signal with nothing queued
                // waits again.
                while (queue.isEmpty() && !stopped)
                {
                    try
                    {
                        queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the worker and leaves the queued events undelivered.
                        return;
                    }
                }
                // Stopping wins over pending events, which stay in the queue.
                if (stopped)
                    return;
                // Taken under the lock, but the callback runs outside it, so producers are not
                // blocked while it runs.
                task = queue.remove(0);
            }
            try
            {
                task.handler.onEvent(engine, task.eventName, task.params);
            }
            catch (Exception e)
            {
                // An error handler takes the failure in place of the error event. Without one, a
                // failed error event is not reported again, so one failure cannot loop forever.
                if (task.errorCallback != null)
                {
                    task.errorCallback.onError(task.eventName, e);
                }
                else if (!task.eventName.equalsIgnoreCase(ScriptRuntime.errorEventName))
                {
                    EventParams errorData = new EventParams();
                    errorData.put("message", "Exception caused when trying to execute the event " + task.eventName + ".\n" + ExceptionFormatter.format(e));
                    errorData.put("script", task.eventName);
                    errorData.put("type", "error");
                    errorData.put("timestamp", Clock.now());
                    synchronized (queue)
                    {
                        // Put at the front so it runs before older queued events. No notify is
                        // needed, because this worker takes it on its next pass.
                        queue.add(0, new EventTask(ScriptRuntime.errorEventName, errorData, task.handler, null, null, null));
                    }
                }
            }
        }
    }
}
