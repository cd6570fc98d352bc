/*
 * Keeps the tasks in the order they were added and signals changes through a LiveData string:
 * "add" when a task is added, "remove" when one is removed. removeTask and cancelAll call cancel()
 * on each task they drop. cancelAll posts no status.
 */
package com.pelvovik.handler.task;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class TaskViewModel extends AndroidViewModel {
    private final ArrayList<Task2> tasks = new ArrayList<>();
    private final MutableLiveData<String> statusLiveData = new MutableLiveData<>();

    public TaskViewModel(@NonNull Application application) {
        super(application);
    }

    // The current task
    public Task2 getCurrentTask(){
        // The newest task added is the current one; returns null when none is held.
        if(tasks.size()>0)
            return tasks.get(tasks.size()-1);
        return null;
    }

    public MutableLiveData<String> getStatus() {
        return statusLiveData;
    }
    public void notifyTaskAdded(){
        statusLiveData.postValue("add");
    }

    public void addTask(Task2 task) {
        tasks.add(task);
        statusLiveData.postValue("add");
    }
    public void cancelAll(){
        for (Task2 task : tasks){
            task.cancel();
        }
        tasks.clear();
    }
    public void removeTask(Task2 task) {
        if(task !=null) {
            task.cancel();
            tasks.remove(task);
        }
        // Posts "remove" even when task is null.
        statusLiveData.postValue("remove");
    }
}
