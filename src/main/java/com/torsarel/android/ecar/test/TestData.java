/*
 * Builds fixed sample lists in memory for the consumption-history and problem-type screens.
 * Nothing is read from storage or the network.
 */
package com.torsarel.android.ecar.test;

import com.torsarel.android.ecar.domain.ConsumptionHistory;
import com.torsarel.android.ecar.domain.ProblemType;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	
	public static List<ConsumptionHistory> getConsumptionHistory() {
		List<ConsumptionHistory> history = new ArrayList<ConsumptionHistory>();
		String[] times = {"2015-07-17 18:43:10", "2015-07-17 12:00:13", "2015-07-16 15:30:10", "2015-07-16 13:10:30", "2015-07-15 18:40:10", "2015-07-17 18:43:10"};
		int[] types = {0,1,2,0,1,2};
		int[] states = {0,1,1,1,1,1};
		float[] moneys = {200.00f, 50, 15.3f, 100, 200, 100};
		// The fixed count 6 must match the lengths of all four parallel arrays, since index i
		// reads from each of them.
		for (int i=0; i<6; ++i) {
			ConsumptionHistory ch = new ConsumptionHistory();
			ch.setTime(times[i]);
			ch.setState(states[i]);
			ch.setType(types[i]);
			ch.setMoney(moneys[i]);
			history.add(ch);
		}
		return history;
	}
	
	public static List<ProblemType> getProblemType() {
		List<ProblemType> types = new ArrayList<ProblemType>();
		String[] names = {"网点故障", "车辆故障", "其他"};
		for (int i=0; i<names.length; ++i) {
			ProblemType type = new ProblemType();
			// Ids follow array order, so the three names get ids 0, 1 and 2.
			type.setId(i);
			type.setName(names[i]);
			types.add(type);
		}
		return types;
	}
}
