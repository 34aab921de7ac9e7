/*
 * Subclassing TypeToken captures UserVm as a type Gson can deserialize to.
 */
package app.sync

import com.sellara.runningdiary.model.account.UserVm
import com.google.gson.reflect.TypeToken

class UserVmTypeToken : TypeToken<UserVm>()
