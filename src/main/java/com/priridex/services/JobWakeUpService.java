/*
 * Schedules a periodic job that checks whether LocationService shows up among the running services
 * and starts it when it does not. onStartCommand builds the job under a fixed id, aimed at this
 * same class, so each run arrives at onStartJob. onStartJob does the check through ActivityManager
 * and finishes synchronously. No state is shared with the other services beyond the class name it
 * searches for.
 */
package com.priridex.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobWakeUpService extends JobService {

    private int JobWakeUpId = 1;//21之后的任务JobService

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //集体唤醒任务
        JobInfo.Builder mJobBuilder = new JobInfo.Builder(
                JobWakeUpId,
                new ComponentName(this, JobWakeUpService.class));
        mJobBuilder.setPeriodic(2 * 1000);//间隔2秒启动一次

        // Scheduling under a fixed id replaces any job already registered with that id, so
        // repeated start commands keep a single job.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(mJobBuilder.build()); //开始定时执行该系统任务

        return START_STICKY;
    }

    /*
    * 当任务一启动，就触发任务的启动，唤醒locationservice*/
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The fully qualified class name is used because that is what RunningServiceInfo reports
        // for each service.
        boolean locationServiceRunning = serviceAlive(LocationService.class.getName());

        if (!locationServiceRunning) {//检测到服务死了，就唤醒locationservice
            startService(new Intent(this, LocationService.class));
        }
        // Returning false tells the scheduler the work is already finished, so no later
        // jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks for no extra retry of an interrupted run. The periodic schedule
        // itself stays in place.
        return false;
    }

    /**
     * 服务是否活着
     *
     * @param serviceName 服务名
     * @return 是否活着
     */

    private boolean serviceAlive(String serviceName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = manager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        // This is a linear scan by class name. For example, with three entries and LocationService
        // second, it returns true at index 1. With no match it falls through to false.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
