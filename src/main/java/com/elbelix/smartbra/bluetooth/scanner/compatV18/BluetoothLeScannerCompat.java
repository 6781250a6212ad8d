package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation is chosen by API level on first use and then reused for the life of the
 * process.
 */
public abstract class BluetoothLeScannerCompat {
    public static BluetoothLeScannerCompat getScanner() {
    	if (mInstance != null) {
    		return mInstance;
    	}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	mInstance =  new BluetoothLeScannerImplMarshmallow();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	mInstance =  new BluetoothLeScannerImplLollipop();
        } else {
        	mInstance =  new BluetoothLeScannerImplJB();
        }
        return mInstance;
    }
    
    private static BluetoothLeScannerCompat mInstance;
	/**
	 * All callbacks are posted to the main thread, whatever thread delivered the scan.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

    BluetoothLeScannerCompat() {
    	// cannot be instantiated
    }

    /**
     * Start Bluetooth LE scan with {@link ScanSettings}.
     * Results of the scan will be reported by the {@code callback} with default ScanSettings.
     *
     * @param callback Callback used to deliver scan results.
     * @throws IllegalArgumentException If {@code callback} is null
     */
    @RequiresPermission(allOf = {
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public void startScan(final ScanCallback callback) {
    	if (callback == null) throw new IllegalArgumentException("callback is null");
    	// Null filters mean every result passes: handleScanResult skips matching for null or empty
    	// filters.
    	startScanInternal(null, new ScanSettings.Builder().build(), callback);
    } 

    
    
    /**
     * To start the scan to find the devices
     *
     * @param filters List of ScanFilters for finding only specific type of devices.
     * @param callback The callback which will be used for finding nearby device.
     */
    @RequiresPermission(allOf = {
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public void startScan(final List<ScanFilter> filters, 
    		final ScanSettings settings, 
    		final ScanCallback callback) {
    	if (settings == null || callback == null) throw new IllegalArgumentException("settings or callback is null");
		startScanInternal(filters, settings, callback);
    }

    /**
     * Stops an ongoing BLE scan.
     *
     * @param callback ScanCallback used to stop scan.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public abstract void stopScan(ScanCallback callback);

    /**
     * Flush pending batch scan results.
     *
     * @param callback Callback of the Bluetooth LE Scan, it has to be the same instance as the one
     *            used to start scan.
     */
    public abstract void flushPendingScanResults(ScanCallback callback);


    // Start Bluetooth LE scan.
    @RequiresPermission(allOf = {
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    abstract void startScanInternal(final List<ScanFilter> filters, 
    		final ScanSettings settings, final ScanCallback callback);
    
    private void postCallbackError(final ScanCallback callback, final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFailed(errorCode);
            }
        });
    }
    
    /**
     * Per-scan state for one callback. close() must be called when the scan ends, because the
     * flush and match-lost tasks reschedule themselves on the main looper.
     */
    class ScanCallbackWrapper {
    	private MatchLostNotifierTask mMatchLostNotifierTask;	// when match-lost callbacks are requested
        private final List<ScanFilter> mFilters;
        private final ScanSettings mScanSettings;
        private final ScanCallback mScanCallback;
        
        private final List<ScanResult> mScanResults;	// when batch scan mode enabled
        private final List<String> mDevicesInBatch;		// a cache for devices in batch
        private final Map<String, ScanResult> mDevicesInRange; // when found/lost callbacks are handled in software
        
        // Runnable used to flush pending scan results when in batch scan mode.
        private final Runnable mFlushPendingScanResultsTask = new Runnable() {
            @Override
            public void run() {
            	flushPendingScanResults();
            	mHandler.postDelayed(this, mScanSettings.getReportDelayMillis());
            }
        };
        
        ScanCallbackWrapper(List<ScanFilter> filters,
                                   ScanSettings scanSettings, ScanCallback scanCallback) {
            mFilters = filters;
            mScanSettings = scanSettings;
            mScanCallback = scanCallback;
            
            // With callback type 1, or when hardware found/lost is requested, no in-range map is
            // kept. Results then take the plain or batch path instead.
            if (scanSettings.getCallbackType() == 1
            		|| scanSettings.getUseHardwareCallbackTypesIfSupported()) {
            	mDevicesInRange = null;
            } else {
            	mDevicesInRange = new HashMap<String, ScanResult>();
            }
            
            long reportDelay = scanSettings.getReportDelayMillis();
            // A positive report delay switches to batch mode. The flush task then repeats every
            // reportDelay ms until close() removes it.
            if (reportDelay > 0) {
            	// batch mode needs a list to store pending scan results
            	mScanResults = new ArrayList<ScanResult>();
            	mDevicesInBatch = new ArrayList<String>();
            	mHandler.postDelayed(mFlushPendingScanResultsTask, reportDelay);
            } else {
            	// regular mode, no report delay
            	mScanResults = null;
            	mDevicesInBatch = null;
            }
        }
        
        void close() {
        	if (mScanResults != null) {
        		mHandler.removeCallbacks(mFlushPendingScanResultsTask);
        	}
        	
        	if (mDevicesInRange != null) {
        		mDevicesInRange.clear();
        	}
        	
        	if (mMatchLostNotifierTask != null) {
        		mHandler.removeCallbacks(mMatchLostNotifierTask);
        		mMatchLostNotifierTask = null;
        	}
        }

        ScanSettings getScanSettings() {
            return mScanSettings;
        }

        List<ScanFilter> getScanFilters() {
            return mFilters;
        }
        
        ScanCallback getScanCallback() {
            return mScanCallback;
        }
        
	    /**
	     * The callback receives the live list, which is cleared as soon as it returns. A callback
	     * that keeps results must copy them first.
	     */
	    void flushPendingScanResults() {
	        if (mScanResults != null) {
	            synchronized(mScanResults) {
	            	mScanCallback.onBatchScanResults(mScanResults);
	            	mScanResults.clear();
	            	mDevicesInBatch.clear();
	            }
	        }
	    }
	    
	    void handleScanResult(ScanResult result) {
	    	if (mFilters != null && !mFilters.isEmpty() && !matches(result)) {
	    		return;
	    	}
	    	
	        String address = result.getDevice().getAddress();
	    	if (mDevicesInRange != null) {
	    		// put returns null only for a new address, so a device is reported as found once.
	    		// It can be found again only after the lost check removes it.
	    		if (mDevicesInRange.put(address, result) == null) {
	    			if ((mScanSettings.getCallbackType() & 2) > 0) {
	    				onFoundOrLost(true, result);
	    			}
	    		}
	    		
	    		// The lost-check task is started once, on the first result, and then keeps
	    		// rescheduling itself.
	    		if ((mScanSettings.getCallbackType() & 4) > 0) {
		    		if (mMatchLostNotifierTask == null) {
		    			mMatchLostNotifierTask = new MatchLostNotifierTask();
		    			mHandler.postDelayed(mMatchLostNotifierTask, mScanSettings.getMatchLostTaskInterval());
		    		}
	    		}
	    	} else {
	            if (mScanSettings.getReportDelayMillis() > 0) {
		            synchronized(mScanResults) {
		                // A single device may appear in scan results multiple times, so a list of
		                // devices in batch is maintained to avoid duplicate devices in a batch.
		            	if (!mDevicesInBatch.contains(address)) {
		            		mScanResults.add(result);
		            		mDevicesInBatch.add(address);
		            	}
		            	return;	// the batch is delivered when the report delay elapses
		            }
	        	}
		    	onScanResult(result);
	        }
	    }
	    
	    void handleScanResults(List<ScanResult> results, boolean fromHardware) {
	    	// Software filtering is skipped only for hardware-delivered batches when hardware
	    	// filtering was requested. Null or empty filters leave results untouched.
	    	if (mFilters != null && !mFilters.isEmpty() && !(fromHardware && mScanSettings.getUseHardwareFilteringIfSupported())) {
	    		List<ScanResult> filterResults = new ArrayList<ScanResult>();
	    		for (ScanResult result : results) {
	    			if (matches(result)) {
	    				filterResults.add(result);
	    			}
	    		}
	    		results = filterResults;
	    	}
	    	onBatchScanResults(results);
	    }
	    
	    /**
	     * Filters are OR-ed: one matching filter is enough.
	     */
	    private boolean matches(ScanResult result) {
	    	for (ScanFilter filter : mFilters) {
	    		if (filter.matches(result)) {
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    
	    private void onScanResult(final ScanResult scanResult) {
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	mScanCallback.onScanResult(1, scanResult);
	            }
	        });
	    }
	    
	    
	    private void onBatchScanResults(final List<ScanResult> results) {
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                mScanCallback.onBatchScanResults(results);
	            }
	        });
	    }

	    private void onFoundOrLost(final boolean onFound, final ScanResult scanResult) {
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	if (onFound) {
	            		mScanCallback.onScanResult(2, scanResult);
	            	} else {
	            		mScanCallback.onScanResult(4, scanResult);
	            	}
	            }
	        });
	    }


	    void onScanManagerErrorCallback(int errorCode) {
	        postCallbackError(mScanCallback, errorCode);
	    }
	    
	    /**
	     * Collects expired devices first and removes them afterward, so the map is never modified
	     * while its values are iterated.
	     */
	    private class MatchLostNotifierTask implements Runnable {
	    	private final List<ScanResult> mMatchLostScanResults = new ArrayList<ScanResult>();
	        @Override
	        public void run() {
	        	long curTime = SystemClock.elapsedRealtimeNanos();
	        	for (ScanResult result : mDevicesInRange.values()) {
	        		// getMatchLostDeviceTimeout is subtracted straight from elapsedRealtimeNanos,
	        		// so it is treated as nanoseconds. A device whose latest result is older than
	        		// that is dropped and reported lost.
	        		if (result.getTimestampNanos() < curTime - mScanSettings.getMatchLostDeviceTimeout()) {
	        			mMatchLostScanResults.add(result);
	        		}
	        	}
	        	
	        	if (!mMatchLostScanResults.isEmpty()) {
		        	for (ScanResult result : mMatchLostScanResults) {
		        		mDevicesInRange.remove(result.getDevice().getAddress());
		        		onFoundOrLost(false, result);
		        	}
		        	mMatchLostScanResults.clear();
	        	}
	        	
	        	// Reschedules through the field rather than `this`, so close() can cancel the task
	        	// by removing that instance.
	        	mHandler.postDelayed(mMatchLostNotifierTask, mScanSettings.getMatchLostTaskInterval());
	        }
	    }
    }
}
