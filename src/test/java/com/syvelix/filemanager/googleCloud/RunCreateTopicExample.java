package com.syvelix.filemanager.googleCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Not a test: runs CreateTopicExample.main() under Robolectric, the Android host that its
// android.util.Log call needs (README: mvn test -Dtest=RunCreateTopicExample)
@RunWith(RobolectricTestRunner.class)
public class RunCreateTopicExample {

    @Test
    public void main() throws Exception {
        CreateTopicExample.main();
    }
}
