package app.validation

/**
 * Checks the fields of a form. validate() checks one field with its rules now and shows the
 * message under it (or clears it); a field given no rules is recorded as passed and its view left
 * as it is. result() tells whether every field checked since the last clear() passed, with the
 * failures.
 */
class ValidateManager {
    private val results = LinkedHashMap<FieldCoordinator, ValidationResult>()

    fun validate(coordinator: FieldCoordinator, rule: ValidationRule?) {
        if (rule == null) {
            results[coordinator] = ValidationResult.Valid
            return
        }
        val result = rule.validate(coordinator.primaryValue, coordinator.secondaryValue)
        coordinator.view.error = result.message(coordinator.view.context)
        results[coordinator] = result
    }

    fun result(): Pair<Boolean, List<ValidationResult>> {
        val failures = results.values.filter { !it.isValid }
        return Pair(failures.isEmpty(), failures)
    }

    fun clear() {
        results.clear()
    }
}
