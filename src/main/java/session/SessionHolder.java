package session;

import com.ralnevio.documentreader.api.DocumentReader;

import app.docreader.result.ScenarioInfo;

/**
 * The scenario of the current session: the initialised core's scenario whose name the process
 * params hold, or null.
 */
public abstract class SessionHolder {

    public static ScenarioInfo getScenario() {
        String name = DocumentReader.getInstance().getProcessParams().getScenario();
        for (Object item : DocumentReader.getInstance().scanList) {
            ScenarioInfo scenario = (ScenarioInfo) item;
            if (scenario.name.equals(name)) {
                return scenario;
            }
        }
        return null;
    }
}
