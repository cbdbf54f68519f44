package app.di.lambdas

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.tv4.tv4play.app.logging.FirebaseTokenLogger
import se.tv4.tv4play.ui.tv.profile.edit.ProfilesEditViewModel

/**
 * Koin definition bodies left over from the other dispatchers: 0 is the TV profile edit view model
 * (ProfileModule), 1 the Firebase token logger (ConfigurationModule).
 */
class LoggerDefinitionLambda(val definitionIndex: Int) : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any = when (definitionIndex) {
        0 -> ProfilesEditViewModel(scope.get())
        else -> FirebaseTokenLogger()
    }
}
