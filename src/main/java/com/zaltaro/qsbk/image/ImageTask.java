package com.zaltaro.qsbk.image;

/**
 * Names a unit of work and orders it by the priority TaskQueue assigns, so the queue takes the
 * highest priority first.
 */
public abstract class ImageTask implements Comparable<ImageTask> {
	public final String name;
	int priority;

	public ImageTask(String name){
		this.name=name;
	}

	public abstract void execute();

	//优先级大的先执行
	@Override
	public int compareTo(ImageTask other) {
		// For example, this task at 5 and another at 2 gives -3, so this task sorts first.
		return other.priority-priority;
	}
}
