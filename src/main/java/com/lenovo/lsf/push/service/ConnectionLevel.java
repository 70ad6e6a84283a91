/*
 * Three tuning levels that PollIntervalTuner maps from its counter values 0, 1 and 2.
 */
package com.lenovo.lsf.push.service;

enum ConnectionLevel {
	UP, DEUCE, DOWN;
}
