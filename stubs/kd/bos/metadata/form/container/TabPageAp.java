// Stand-in for the Cosmic platform's TabPageAp: a tab page, the container that groups a form's fields.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp<TabPageAp> {
}
