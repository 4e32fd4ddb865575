/*
 * Builds the prepared create, add, release, undeploy and move actions that clients fill with
 * per-application operations and then execute against CommandCenter. Each newX call wires a fresh
 * operation factory and, except for move, a fresh DeploymentOperationsToJsonSerializer bound to
 * the given deployment. The HTTP connection, parser, internal operations and a single
 * UpdateInfoDeserializer are shared by everything this factory returns. The create and add actions
 * post JSON over that connection and read task info back through the shared deserializer.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.factories.DeployOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.ExpandOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.MoveOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UndeployOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UpdateOperationFactory;
import com.talnolio.liverebel.api.impl.GsonParser;

/**
 * Class for producing prepared action instances.
 */
public class PreparedActionsFactory {

    private final HttpConnection con;
    private final GsonParser parser;
    private final CCInternalOperations internalOps;
    private final CommandCenter commandCenter;
    private final UpdateInfoDeserializer updateInfoDeserializer;

    public PreparedActionsFactory(HttpConnection con, GsonParser parser, CCInternalOperations internalOps, CommandCenter commandCenter){
        this.con = con;
        this.parser = parser;
        this.internalOps = internalOps;
        this.commandCenter = commandCenter;
        // The deserializer is built once from the parser here and reused by every create, add,
        // release and undeploy action this factory produces.
        this.updateInfoDeserializer = new UpdateInfoDeserializer(parser);
    }

    /**
     * Creates new PreparedCreate instance used to prepare CommandCenter create instance deployment
     * @param created the deployment to be created
     * @return empty create used with DeployOperation attached to it
     */
    public PreparedCreate newCreate(Deployment created){
        // The deploy factory and the serializer are both bound to the deployment being created, so
        // every operation and the final JSON refer to the same Deployment.
        final DeployOperationFactory deployOperationFactory = new DeployOperationFactory(created, commandCenter);
        final DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, created);
        return new PreparedCreateImpl(created, con, jsonSerializer, updateInfoDeserializer, deployOperationFactory);
    }

    public PreparedAdd newAdd(Deployment deployment){
        DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
        DeployOperationFactory deployOperationFactory = new DeployOperationFactory(deployment, commandCenter);
        ExpandOperationFactory expandOperationFactory = new ExpandOperationFactory(deployment, commandCenter);
        // Add needs both deploy and expand factories for the same deployment, since
        // PreparedAddImpl collects both kinds and sends them in one request.
        return new PreparedAddImpl(deployment, con, jsonSerializer, updateInfoDeserializer, deployOperationFactory, expandOperationFactory);
    }

    public PreparedRelease newRelease(Deployment deployment){
        UpdateOperationFactory updateOperationFactory = new UpdateOperationFactory(deployment);
        DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
        // Release additionally gets an update context provider built from the shared connection
        // and parser.
        UpdateContextImplProvider updateContextImplProvider = new UpdateContextImplProvider(con, parser);
        return new PreparedReleaseImpl(deployment, con, jsonSerializer, updateInfoDeserializer,
                updateOperationFactory, updateContextImplProvider);
    }


    public PreparedUndeploy newUndeploy(Deployment deployment){
        // Undeploy wires only an undeploy factory alongside the usual serializer and the shared
        // deserializer.
        final UndeployOperationFactory undeployOperationFactory = new UndeployOperationFactory(deployment);
        DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
        return new PreparedUndeployImpl(deployment, con, jsonSerializer, updateInfoDeserializer, undeployOperationFactory);
    }

    public PreparedMove newMove(Deployment source, Deployment target){
        // Move gets no JSON serializer or task info deserializer; PreparedMoveImpl serializes its
        // own DTO with Gson and returns no task result.
        final MoveOperationFactory moveOperationFactory = new MoveOperationFactory(source);
        return new PreparedMoveImpl(source, target, con, moveOperationFactory);
    }
}
