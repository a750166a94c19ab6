/*
 * Maps job tags to jobs for android-job: "JobCheckPoint", the tag that CollectJob.schedule uses,
 * gives a new CollectJob, and any other tag gives null.
 */
package com.zenderex.avengers.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * desc: 后台任务工厂
 */
public class JobFactory implements JobCreator {

    @Override
    public Job create(String jobTag) {
        switch (jobTag) {
            case "JobCheckPoint":
                return new CollectJob();
            default:
                return null;
        }
    }
}
