/*
 * Declares a holder whose constructor takes one View and keeps no field for it.
 */
package app.account.callbacks

import android.view.View

class ProfileViewHolder(view: View)
