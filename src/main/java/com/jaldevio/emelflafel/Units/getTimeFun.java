/*
 * Turns an epoch-millisecond timestamp into a label relative to now: the Now or Online string
 * under a minute, a minute count under an hour, the timestamp's own clock time under a day, and a
 * full date after that. calculateDifference also gives yesterday or a day count up to 29 days. All
 * three methods share the same arithmetic and 12-hour formatting. Every label except the full date
 * reads string resources through the context field.
 */
package com.jaldevio.emelflafel.Units;

import android.content.Context;
import android.text.format.DateFormat;

import com.jaldevio.emelflafel.R;

import java.util.Calendar;
import java.util.Date;

public class getTimeFun {
    /**
     * Stays null when the no-argument constructor is used, so any branch that reads a string
     * resource then throws a NullPointerException.
     */
    Context context;
    public getTimeFun() {

    }
    public getTimeFun(Context context) {
        this.context = context;
    }

    public String calculateDifference(long date) {
        String returnDate = "";
        long millis = new Date().getTime();
        long diff = millis - date;
        // diff is positive for past timestamps. hours is the total elapsed hours, not the hours
        // within a day, while mins is the minute part within the hour. For a diff of 5,400,000 ms
        // (90 minutes), hours is 1 and mins is 30, so the clock-time branch is taken. A future
        // timestamp gives a negative diff, and because Java's remainder keeps the sign, both
        // values stay below 1 and the result is the Now string.
        long days = diff / (24 * 60 * 60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long mins = diff / (60 * 1000) % 60;
        if (hours >= 24) {
            //for Days of post
            if (days >= 1 && days < 30) {
                if (days == 1) {
                    returnDate = context.getResources().getString(R.string.yesterday);
                } else {
                    returnDate = days + " " + context.getResources().getString(R.string.day);
                }
            } else {
                // Gives 24-hour time, two spaces, then the date, in the default time zone; a 2:05
                // pm timestamp starts with "14:05".
                returnDate = DateFormat.format("HH:mm  yyyy/MM/dd", date) + "";
            }
        } else {
            if (hours < 1) {
                //for Minute of post
                if (mins < 1) {
                    returnDate = context.getResources().getString(R.string.Now) + "";
                } else {
                    returnDate = mins + " " + context.getResources().getString(R.string.min);
                }
            } else {
                //for Hour of post: the clock time of the post
                Calendar clock = Calendar.getInstance();
                clock.setTimeInMillis(date);
                // From here hours and mins hold the wall-clock hour and minute of the timestamp
                // itself, no longer the elapsed time.
                hours = clock.get(Calendar.HOUR_OF_DAY);
                mins = clock.get(Calendar.MINUTE);
                // Hours 0 to 9 are always AM and get a leading zero, as do minutes under 10; 9:05
                // gives "09:05" plus the AM string.
                if (hours < 10) {
                    if (mins >= 10) {
                        returnDate = "0" + hours + ":" + mins + " " + context.getResources().getString(R.string.AM);
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + " " + context.getResources().getString(R.string.AM);
                    }
                } else {
                    String s = " " + context.getResources().getString(R.string.AM);
                    // Hours 12 to 23 become PM and drop 12 before padding. 13:07 gives "01:07",
                    // 22:45 gives "10:45", and 12:30 gives "00:30", all with PM, while hours 10
                    // and 11 keep AM.
                    if (hours >= 12) {
                        s = " " + context.getResources().getString(R.string.PM);
                        hours = hours - 12;
                    }
                    if (mins >= 10) {
                        if (hours >= 10) {
                            returnDate = hours + ":" + mins + s;
                        } else {
                            returnDate = "0" + hours + ":" + mins + s;
                        }
                    } else if (hours >= 10) {
                        returnDate = hours + ":" + "0" + mins + s;
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + s;
                    }
                }
            }
        }
        return returnDate;
    }
    /**
     * Same as calculateDifference, except that from 24 hours on it always gives the full date,
     * with no yesterday or day-count label.
     */
    public String calculateDifferenceMessages(long date) {
        String returnDate = "";
        long millis = new Date().getTime();
        long diff = millis - date;
        long days = diff / (24 * 60 * 60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long mins = diff / (60 * 1000) % 60;
        if (hours >= 24) {
                returnDate = DateFormat.format("HH:mm  yyyy/MM/dd", date) + "";
        } else {
            if (hours < 1) {
                //for Minutes
                if (mins < 1) {
                    returnDate = context.getResources().getString(R.string.Now) + "";
                } else {
                    returnDate = mins + " " + context.getResources().getString(R.string.min);
                }
            } else {
                //for Hours: the clock time
                Calendar clock = Calendar.getInstance();
                clock.setTimeInMillis(date);
                hours = clock.get(Calendar.HOUR_OF_DAY);
                mins = clock.get(Calendar.MINUTE);
                if (hours < 10) {
                    if (mins >= 10) {
                        returnDate = "0" + hours + ":" + mins + " " + context.getResources().getString(R.string.AM);
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + " " + context.getResources().getString(R.string.AM);
                    }
                } else {
                    String s = " " + context.getResources().getString(R.string.AM);
                    if (hours >= 12) {
                        s = " " + context.getResources().getString(R.string.PM);
                        hours = hours - 12;
                    }
                    if (mins >= 10) {
                        if (hours >= 10) {
                            returnDate = hours + ":" + mins + s;
                        } else {
                            returnDate = "0" + hours + ":" + mins + s;
                        }
                    } else if (hours >= 10) {
                        returnDate = hours + ":" + "0" + mins + s;
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + s;
                    }
                }
            }
        }
        return returnDate;
    }
    /**
     * Same as calculateDifferenceMessages, except that under one minute it returns the Online
     * string instead of Now.
     */
    public String calculateDifferenceUsers(long date) {
        String returnDate = "";
        long millis = new Date().getTime();
        long diff = millis - date;
        long days = diff / (24 * 60 * 60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long mins = diff / (60 * 1000) % 60;
        if (hours >= 24) {
                returnDate = DateFormat.format("HH:mm  yyyy/MM/dd", date) + "";
        } else {
            if (hours < 1) {
                //for Minutes
                if (mins < 1) {
                    returnDate = context.getResources().getString(R.string.Online) + "";
                } else {
                    returnDate = mins + " " + context.getResources().getString(R.string.min);
                }
            } else {
                //for Hours: the clock time
                Calendar clock = Calendar.getInstance();
                clock.setTimeInMillis(date);
                hours = clock.get(Calendar.HOUR_OF_DAY);
                mins = clock.get(Calendar.MINUTE);
                if (hours < 10) {
                    if (mins >= 10) {
                        returnDate = "0" + hours + ":" + mins + " " + context.getResources().getString(R.string.AM);
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + " " + context.getResources().getString(R.string.AM);
                    }
                } else {
                    String s = " " + context.getResources().getString(R.string.AM);
                    if (hours >= 12) {
                        s = " " + context.getResources().getString(R.string.PM);
                        hours = hours - 12;
                    }
                    if (mins >= 10) {
                        if (hours >= 10) {
                            returnDate = hours + ":" + mins + s;
                        } else {
                            returnDate = "0" + hours + ":" + mins + s;
                        }
                    } else if (hours >= 10) {
                        returnDate = hours + ":" + "0" + mins + s;
                    } else {
                        returnDate = "0" + hours + ":" + "0" + mins + s;
                    }
                }
            }
        }
        return returnDate;
    }
}
