/*
 * Polls the UploadTaskManager singleton for upload tasks and hands each one to a fixed pool of
 * five workers. When none is queued, it sleeps one second before asking again. setStop ends the
 * loop, after which the pool is shut down and the manager cleared.
 */
package com.nortevia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTaskManagerThread implements Runnable
{
    private UploadTaskManager uploadTaskManager;
    private ExecutorService pool;
    private final int POOL_SIZE = 5;
    private final int SLEEP_TIME = 1000;
    /**
     * Written by setStop from another thread; volatile, so the loop sees the change.
     */
    private volatile boolean isStop = false;
    
    
    public UploadTaskManagerThread()
    {
        super();
        uploadTaskManager = UploadTaskManager.getInstance();
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    @Override
    public void run()
    {
        while(!isStop)
        {
            UploadFileTask uploadFileTask = uploadTaskManager.getUploadTask();
            if(uploadFileTask!=null)
            {
                pool.execute(uploadFileTask);
            }
            else
            {
                try
                {
                    Thread.sleep(SLEEP_TIME);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(isStop)
        {
            // shutdown lets tasks already handed to the pool finish but refuses new ones.
            pool.shutdown();
            uploadTaskManager.clearUploadTaskManager();
        }
        
    }
    
    public void setStop(boolean isStop)
    {
        this.isStop = isStop;
    }
    
}
