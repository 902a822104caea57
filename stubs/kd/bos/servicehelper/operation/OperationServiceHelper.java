/*
 * Stand-in for the business platform's part that carries an operation out, as the platform does
 * when a user saves or deletes records: it creates the plug-ins and validators registered for the
 * entity and operation in operations.properties, runs the validators, and only when none of them
 * reports an error raises the transaction events around the save or delete in the store.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    private static final String REGISTRATION = "/operations.properties";

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        for (Object registered : createRegistered(entityNumber + "." + operationKey)) {
            if (registered instanceof AbstractValidator) {
                validatorsArgs.addValidator((AbstractValidator) registered);
            } else {
                plugIns.add((AbstractOperationServicePlugIn) registered);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorsArgs));

        ExtendedDataEntity[] extendedEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        List<String> messages = new ArrayList<>();
        boolean error = false;
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.setDataEntities(extendedEntities);
            validator.initializeConfiguration();
            validator.validate();
            messages.addAll(validator.getMessages());
            error |= validator.hasError();
        }
        if (error) {
            return new OperationResult(false, messages);
        }

        // Unlike the platform, nothing here checks whether a plug-in cancelled the operation in
        // beforeExecuteOperationTransaction, and nothing here rolls the store back if a later step
        // throws.
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities)));
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities)));
        if ("delete".equals(operationKey)) {
            List<Object> ids = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).collect(Collectors.toList());
            DeleteServiceHelper.delete(entityNumber, new QFilter("id", "in", ids).toArray());
        } else {
            SaveServiceHelper.save(dataEntities);
        }
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(new EndOperationTransactionArgs(dataEntities)));
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities)));
        return new OperationResult(true, messages);
    }

    /** The plug-ins and validators that the registration names, comma-separated, for the key. */
    private static List<Object> createRegistered(String key) {
        Properties registration = new Properties();
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream(REGISTRATION)) {
            registration.load(in);
            List<Object> registered = new ArrayList<>();
            for (String className : registration.getProperty(key, "").split(",")) {
                if (!className.isBlank()) {
                    registered.add(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
                }
            }
            return registered;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create what is registered for " + key, e);
        }
    }
}
