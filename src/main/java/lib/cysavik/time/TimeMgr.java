/*
 * Converts a count of seconds into a readable duration, and supplies the current Unix time in
 * seconds, the unit getTimeString expects.
 */
package lib.cysavik.time;

public class TimeMgr {
	public long getunixtime(){
		// Integer division drops the milliseconds.
		return System.currentTimeMillis() / 1000L;
	}
	
	public String getTimeString(long timein){
		int years = 0;
		int months = 0;
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		
		// Uses fixed 365-day years and 30-day months, so calendar lengths are ignored.
		while(timein >= 31536000){
			years++;
			timein = timein - 31536000;
		}
		
		while(timein >= 2592000){
			months++;
			timein = timein - 2592000;
		}
		
		while(timein >= 86400){
			days++;
			timein = timein - 86400;
		}

		while(timein >= 3600){
			hours++;
			timein = timein - 3600;
		}

		while(timein >= 60){
			minutes++;
			timein = timein - 60;
		}

		seconds = (int) timein;
		
		
		// Starts at the largest nonzero unit and shows every smaller one: 90061 gives 1 Days, 1
		// Hours, 1 Minutes, 1 Seconds, and 3600 gives 1 Hours, 0 Minutes, 0 Seconds.
		if(years != 0){
			return years + " Years, " + months + " Months, " + days + " Days, " + hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds";
		} else if(years == 0 && months != 0){
			return months + " Months, " + days + " Days, " + hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds";
		} else if(years == 0 && months == 0 && days != 0){
			return days + " Days, " + hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds";
		} else if(years == 0 && months == 0 && days == 0 && hours != 0){
			return hours + " Hours, " + minutes + " Minutes, " + seconds + " Seconds";
		} else if(years == 0 && months == 0 && days == 0 && hours == 0 && minutes != 0){
			return minutes + " Minutes, " + seconds + " Seconds";
		} else if(years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0 && seconds != 0){
			// Negative input skips every loop and lands here, so -5 gives -5 Seconds.
			return seconds + " Seconds";
		} else {
			return "0 Seconds";
		}
	}

}
