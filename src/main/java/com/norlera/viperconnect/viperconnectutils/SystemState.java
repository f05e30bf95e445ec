/*
 * Holds a snapshot of an alarm panel's state in public fields, with enums that turn the panel's
 * integer codes into named constants. Each enum fills a static Integer-keyed map from its own
 * values when the class loads. fromInt looks a code up in that map and returns a fallback
 * constant, not null, for a code it does not know. A new instance starts with an empty fault list
 * and responseCode -1, and the other fields stay null until something sets them.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.annotation.SuppressLint;

import com.norlera.viperconnect.modelclass.FaultDevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences lint's suggestion to use SparseArray for the Integer-keyed HashMaps in the enums.
 */
@SuppressLint("UseSparseArrays")
public class SystemState
{

    public AlarmStatus alarmstate;
    /**
     * A boxed Boolean, so it is null until assigned rather than false.
     */
    public Boolean armedforcedstate;
    public ArrayList<FaultDevices> faultdevices;
    public String panelBatteryLevel;
    public ReceptionLevels receptionlevel;
    public ArmPartitions partition;
    public ArmTypes armtype;
    public SysStates systemStates;
    public String alarmStateTime;
    public String deviceName;
    /**
     * Set to -1 by the constructor, so -1 means that no response code has been stored yet.
     */
    public int responseCode;

    public enum AlarmStatus
    {
        NoAlarm(0), Burglary(1), Panic(2), Flood(3), Fire(4), SafetyAlarm(5), OtherAlarm(6);
        private int value;
        private static final Map<Integer, AlarmStatus> intToTypeMap = new HashMap<Integer, AlarmStatus>();
        static
        {
            for (AlarmStatus type : AlarmStatus.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        private AlarmStatus(int i)
        {
            this.value = i;
        }

        /**
         * Example: fromInt(4) returns Fire, while 9 or any other code without a constant returns
         * NoAlarm, so an unknown alarm code reads as no alarm.
         */
        public static AlarmStatus fromInt(int i)
        {
            AlarmStatus type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null)
                return NoAlarm;
            return type;
        }
    }

    public static enum SysStates
    {
        None(0), Armed(1), Alarmed(2), Disarmed(3);
        private int value;
        private static final Map<Integer, SysStates> intToTypeMap = new HashMap<Integer, SysStates>();
        static
        {
            for (SysStates type : SysStates.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        private SysStates(int i)
        {
            this.value = i;
        }

        /**
         * Codes outside 0 to 3 give None.
         */
        public static SysStates fromInt(int i)
        {
            SysStates type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null)
                return None;
            return type;
        }
    }
    public enum ArmTypes
    {
        /**
         * Codes start at -1 here, so the code 0 is ArmedAway, not None.
         */
        None (-1), ArmedAway (0), ArmStay (1), NightArm (2), Disarmed (3), TotalAndPerimeter (4), PartialAndPerimeter (5);
        private int value;
        private static final Map<Integer, ArmTypes> intToTypeMap = new HashMap<>();
        static
        {
            for (ArmTypes type : ArmTypes.values()) {
                intToTypeMap.put(type.value, type);
            }
        }
        private ArmTypes(int i)
        {
            this.value = i;
        }

        public static ArmTypes fromInt(int i)
        {
            ArmTypes type = intToTypeMap.get(i);
            if (type == null)
                return None;
            return type;
        }
    }
    public enum ArmPartitions
    {
        /**
         * The constants are not listed in code order: Night is 3 and Custom is 2, so ordinal() and
         * getValue() differ. For example, Custom.ordinal() is 4 while fromInt(2) returns Custom,
         * so use getValue() to get the panel code.
         */
        None (-1), Full (0), Day (1), Night (3), Custom (2), Perimeter (4), Custom5 (5), Custom6 (6), Custom7 (7);
        private int value;
        private static final Map<Integer, ArmPartitions> intToTypeMap = new HashMap<>();
        static
        {
            for (ArmPartitions type : ArmPartitions.values()) {
                intToTypeMap.put(type.value, type);
            }
        }
        private ArmPartitions(int i)
        {
            this.value = i;
        }
        public int getValue()
        {
            return value;
        }
        public static ArmPartitions fromInt(int i)
        {
            ArmPartitions type = intToTypeMap.get(i);
            if (type == null)
                return None;
            return type;
        }
    }
    public enum ReceptionLevels
    {
        NoSIM (-1), Level0 (0), Level1 (1), Level2 (2), Level3 (3), Level4 (4), Level5 (5);
        private int value;
        private static final Map<Integer, ReceptionLevels> intToTypeMap = new HashMap<>();
        static
        {
            for (ReceptionLevels type : ReceptionLevels.values()) {
                intToTypeMap.put(type.value, type);
            }
        }
        private ReceptionLevels(int i)
        {
            this.value = i;
        }
        public int getValue()
        {
            return value;
        }
        /**
         * Unknown codes map to NoSIM, so fromInt(6) reports no SIM, the same result as
         * fromInt(-1).
         */
        public static ReceptionLevels fromInt(int i)
        {
            ReceptionLevels type = intToTypeMap.get(i);
            if (type == null)
                return NoSIM;
            return type;
        }
    }

    public SystemState()
    {
        this.faultdevices = new ArrayList<>();
        this.responseCode = -1;
    }
}
