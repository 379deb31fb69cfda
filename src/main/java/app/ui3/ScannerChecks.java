/*
 * Guards for scanner calls: each check returns true to go on, or reports one failure to the
 * listener as action 4 with a DeviceErrorException and returns false. checkStart and checkRfid
 * build on checkReady, which tests DocumentReader initialization, then non-null inputs, then the
 * scenario; checkInputs tests inputs alone. A null listener makes the checks return false with no
 * report.
 */
package app.ui3;

import android.content.Context;

import com.ralnevio.documentreader.api.DocumentReader;

import app.docreader.result.ScenarioInfo;

import callbacks.ActionListener;

import app.scan.ConfigSource;

import ble.error.DeviceErrorException;

import util.Logger2;

import session.SessionHolder;

public abstract class ScannerChecks
{
	public static boolean canStart(Context context, ActionListener listener, boolean scannerIsStart)
	{
		return ScannerChecks.checkStart(context, listener, scannerIsStart, null);
	}

	public static boolean checkStart(Context context, ActionListener listener, boolean scannerIsStart, ConfigSource configSource)
	{
		// checkReady runs first, so a missing listener, uninitialized reader or unsupported
		// scenario is reported before context or started state are looked at.
		if (!checkReady(listener, configSource))
		{
			return false;
		}

		if (context == null)
		{
			Logger2.log("Show scanner failed: Context cannot be null");
			listener.onAction(4, null, new DeviceErrorException(400, "Context cannot be null"));
			return false;
		}

		if (scannerIsStart)
		{
			Logger2.log("Is started already");
			listener.onAction(4, null, new DeviceErrorException(500, "Is started already"));
			return false;
		}

		return true;
	}

	public static boolean checkInputsWithoutInit(ActionListener listener, Object... values)
	{
		// Runs every checkReady step with no ConfigSource, including the DocumentReader.getInstance().isInitialized() and scenario
		// checks.
		return ScannerChecks.checkReady(listener, null, values);
	}

	public static boolean checkRfid(ActionListener listener, Object... values)
	{
		if (!ScannerChecks.checkInputsWithoutInit(listener, values))
		{
			return false;
		}

		// Asked only after every checkReady step has passed, including initialization and
		// scenario.
		if (!DocumentReader.getInstance().isReady())
		{
			Logger2.log("RFID not init");
			listener.onAction(4, null, new DeviceErrorException(500, "This RFID capability is false"));
			return false;
		}
		return true;
	}

	public static boolean checkReady(ActionListener listener, ConfigSource configSource, Object... values)
	{
		if (listener == null)
		{
			return false;
		}

		if (!DocumentReader.getInstance().isInitialized())
		{
			Logger2.log("Initialization has not performed yet, or it passed with an error");
			listener.onAction(4, null, new DeviceErrorException(500, "Initialization has not performed yet, or it passed with an error"));
			return false;
		}

		// A null varargs array is skipped and an empty one passes; any null element fails with 400
		// at the first null found.
		if (values != null)
		{
			for (Object bitmap : values)
			{
				if (bitmap == null)
				{
					listener.onAction(4, null, new DeviceErrorException(400, "The input data is incorrect"));
					return false;
				}
			}
		}

		return checkScenario(listener);
	}

	public static boolean checkInputs(ActionListener listener, Object... values)
	{
		if (listener == null)
		{
			return false;
		}

		// Same input rule as checkReady, without the initialization and scenario steps.
		if (values != null)
		{
			for (Object bitmap : values)
			{
				if (bitmap == null)
				{
					listener.onAction(4, null, new DeviceErrorException(400, "The input data is incorrect"));
					return false;
				}
			}
		}

		return true;
	}

	public static boolean checkScenario(ActionListener listener)
	{
		final ScenarioInfo scenario = SessionHolder.getScenario();
		// Logged before the test, so the scenario name or null is recorded whether or not the
		// check passes.
		Logger2.log("performScenarioCheck, scenario is "
				+ (scenario == null ? "null" : scenario.name));

		// Passes only when DocumentReader.getInstance().getProcessParams().getScenario() is non-empty and a session scenario is set. Otherwise
		// a non-null listener gets code 2.
		if (!DocumentReader.getInstance().getProcessParams().getScenario().isEmpty()
				&& scenario != null)
		{
			return true;
		}

		// A null listener only skips the report here; the result is still false.
		if (listener != null)
		{
			listener.onAction(
					4,
					null,
					new DeviceErrorException(2, "This scenario is not supported")
			);
		}
		return false;
	}
}
