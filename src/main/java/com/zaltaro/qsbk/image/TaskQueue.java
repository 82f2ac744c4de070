/*
 * Runs added tasks one at a time on a single worker thread started in the constructor, taking the
 * highest priority first. stop interrupts the worker and drops pending tasks; the queue cannot be
 * restarted.
 */
package com.zaltaro.qsbk.image;

import com.zaltaro.qsbk.util.LogUtil;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 单个工作线程按优先级（大的先）执行任务，直到stop()
 */
public class TaskQueue {
	private final PriorityBlockingQueue<ImageTask> tasks=new PriorityBlockingQueue<ImageTask>();
	private final Thread worker=new Thread("TaskQueue"){
		@Override
		public void run() {
			try {
				// take blocks while the queue is empty. An interrupt during take ends the loop
				// through the catch; an interrupt during execute is noticed at the next check.
				while(!isInterrupted()){
					tasks.take().execute();
				}
			} catch (InterruptedException e) {
				LogUtil.debug("TaskQueue stopped");
			}
		}
	};

	public TaskQueue(){
		worker.start();
	}

	public void add(ImageTask task,int priority){
		task.priority=priority;
		tasks.add(task);
	}

	public void stop(){
		worker.interrupt();
		// A task already executing is allowed to finish; only pending tasks are dropped.
		tasks.clear();
	}
}
