package com.velvera.ipmi.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Sum implements Runnable {

    int maxNumber;
    private static final int NO_OF_THREADS = 10;


    public Sum(int n) {
        maxNumber = n;
    }


    public void run() {
        int sum = 0;
        for (int i = 0; i <= maxNumber; i++) {
            sum = sum + i;
        }
        System.out.println("Thread " + Thread.currentThread().getName() + " count is " + sum);
    }

    public static void main(String[] args) {
        ExecutorService pool = Executors.newCachedThreadPool();
        for (int i = 1; i < 100; i++) {
            Sum run = new Sum(i);
            pool.execute(run);
        }
        // No further tasks are accepted, but the 99 submitted ones still run. isTerminated becomes
        // true only after all have finished.
        pool.shutdown();
        while (!pool.isTerminated()) {

        }
        System.out.println("Finished all threads");
    }
}
