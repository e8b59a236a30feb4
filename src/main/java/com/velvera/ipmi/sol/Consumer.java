/*
 * A thread that calls storage.get 5001 times and prints each chunk's length and byte values; each
 * get blocks until Storage allows it.
 */
package com.velvera.ipmi.sol;

class Consumer extends Thread {
	private Storage storage;

    Consumer(Storage c) {
    	storage = c;
    }

    public void run() {
	for (int i = 0; i <= 5000; i++) {
            byte[] k = storage.get();

	    System.out.println("Getting: " + k.length);
	    for (int j = 0; j < k.length; j++){
		System.out.print(k[j] + ",");
	    }
        }
    }
}
